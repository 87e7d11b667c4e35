/*
 * Lets the user see and save the general part of their account settings. onCreate loads the stored
 * settings and user info from preferences. setWidgets then fills mList with eight title/value
 * rows, which the RecyclerView adapter shows. Tapping save reads the row values back by title,
 * merges them with eight further settings taken unchanged from the stored model, and POSTs them
 * through Volley. The reply reaches the main-thread handler, which stores the sent model and shows
 * the server message; error responses become snackbar text. A progress dialog covers the time the
 * request is running.
 */
package com.dorrilor.activities.drawerActivities.settingsActivities.accountSettings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.MobileAds;
import com.dorrilor.R;
import com.dorrilor.adapters.GeneralAccInfoAdapter;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.database.PrefData;
import com.dorrilor.models.AccountSettingModel;
import com.dorrilor.models.GeneralInfoAccModel;
import com.dorrilor.models.UserInfo;
import com.dorrilor.networks.APIConstants;
import com.dorrilor.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralInfoAccSettingsActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private Toolbar mToolbar;
    private ArrayList<GeneralInfoAccModel> mList = new ArrayList<>();
    private GeneralInfoAccModel generalInfoAccModel;
    private GeneralAccInfoAdapter generalAccInfoAdapter;
    private Button BtnSaveChanges;
    /**
     * Settings read from preferences in onCreate. They supply both the first row values and the
     * eight fields this screen does not show; those eight are resent as they are on save.
     */
    private AccountSettingModel accountSettingModel = null;
    /**
     * Stored user record, used only for its user id, which is sent as the userid parameter.
     */
    private UserInfo userInfo = null;
    /**
     * Progress dialog built once in onCreate; its layout must contain a TxtTitle view for
     * showDialog to fill.
     */
    private Dialog dialogWithTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_info_acc_settings);
        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));
        dialogWithTitle = Utilities.getDialogWithTitle(this);
        // Both stored objects must be loaded before setWidgets, because bindList and the save
        // listener read them.
        accountSettingModel = PrefData.getSaveProfileSettingsPref(this);
        userInfo = PrefData.getSaveUserInfoPref(this);

        try {
            setToolbar();
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            setWidgets();
        }catch (Exception e){
            e.printStackTrace();
        }

        Utilities.loadBannerAds(this);
    }


    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception{
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Example: a toolbar of 720 and a title of 600 give diff 120 and a new title width of 480.
        // Before layout both widths are 0, so the branch is skipped.
        TextView mToolbarCustomTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                int toolbarWidth = mToolbar.getWidth();
                int titleWidth = mToolbarCustomTitle.getWidth();
                int diff = toolbarWidth - titleWidth;

                if (diff > 0) {
                    int newWidth = toolbarWidth - (diff * 2);
                    mToolbarCustomTitle.setMinimumWidth(newWidth);
                    mToolbarCustomTitle.getLayoutParams().width = newWidth;
                }
            }
        }, 0);
    }

    /**
     * Views must be found first, because setListeners and setData use BtnSaveChanges and
     * mRecyclerView right away.
     */
    private void setWidgets() throws Exception{

        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        BtnSaveChanges = (Button) findViewById(R.id.BtnSaveChanges);

        setListeners();
        setData();
    }

    private void setListeners(){

        BtnSaveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each value starts empty and stays empty if no row in mList has the matching
                // title.
                String ProfilePicture = "", Age = "", GenderType = "", dob = "", MaritalStatus = "", lokkingFor = "",
                        country = "", city = "";

                // Matches the exact titles written by bindList. A title changed there must be
                // changed here too, or that field is sent as an empty string.
                for (GeneralInfoAccModel model : mList){
                    if(model.getTitle().equals("Profile Picture")){
                        ProfilePicture = model.getSettingTitle();
                    }

                    if(model.getTitle().equals("Age")){
                        Age = model.getSettingTitle();
                    }

                    if(model.getTitle().equals("I am a (Man/Woman)")){
                        GenderType = model.getSettingTitle();
                    }

                    if(model.getTitle().equals("Date of Birth")){
                        dob = model.getSettingTitle();
                    }

                    if(model.getTitle().equals("Marital Status")){
                        MaritalStatus = model.getSettingTitle();
                    }

                    if(model.getTitle().equals("Looking for a")){
                        lokkingFor = model.getSettingTitle();
                    }

                    if(model.getTitle().equals("Country")){
                        country = model.getSettingTitle();
                    }

                    if(model.getTitle().equals("City")){
                        city = model.getSettingTitle();
                    }
                }

                // Settings not shown on this screen are copied from the stored model, with the
                // same "Everyone" fallback for null or empty values that bindList uses.
                String to_find = accountSettingModel.getTo_find() != null && accountSettingModel.getTo_find().length() != 0 ?
                        accountSettingModel.getTo_find() : "Everyone";
                String height = accountSettingModel.getHeight() != null && accountSettingModel.getHeight().length() != 0 ?
                        accountSettingModel.getHeight() : "Everyone";
                String eyeColor = accountSettingModel.getEyeColor() != null && accountSettingModel.getEyeColor().length() != 0 ?
                        accountSettingModel.getEyeColor() : "Everyone";
                String bodyType = accountSettingModel.getBodyType() != null && accountSettingModel.getBodyType().length() != 0 ?
                        accountSettingModel.getBodyType() : "Everyone";
                String ethnicity = accountSettingModel.getEthnicity() != null && accountSettingModel.getEthnicity().length() != 0 ?
                        accountSettingModel.getEthnicity() : "Everyone";
                String smoker = accountSettingModel.getSmoker() != null && accountSettingModel.getSmoker().length() != 0 ?
                        accountSettingModel.getSmoker() : "Everyone";
                String Drinks = accountSettingModel.getDrinks() != null && accountSettingModel.getDrinks().length() != 0 ?
                        accountSettingModel.getDrinks() : "Everyone";
                String Drugs = accountSettingModel.getDrugs() != null && accountSettingModel.getDrugs().length() != 0 ?
                        accountSettingModel.getDrugs() : "Everyone";

                // A new model is built, so the stored one stays as it was until the server
                // answers; the handler then saves this new one to preferences.
                AccountSettingModel model = new AccountSettingModel();
                model.setProfilePicture(ProfilePicture);
                model.setAge(Age);
                model.setGenderType(GenderType);
                model.setDob(dob);
                model.setMaritalStatus(MaritalStatus);
                model.setLokkingFor(lokkingFor);
                model.setCountry(country);
                model.setCity(city);
                model.setTo_find(to_find);
                model.setHeight(height);
                model.setEyeColor(eyeColor);
                model.setBodyType(bodyType);
                model.setEthnicity(ethnicity);
                model.setSmoker(smoker);
                model.setDrinks(Drinks);
                model.setDrugs(Drugs);

                // An exception while starting the request is only printed, so the user gets no
                // message in that case.
                try {
                    saveSettingsApi(model);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The adapter is given mList itself. Rows added later by bindList appear after
     * notifyDataSetChanged, and the save listener reads the same model objects the adapter holds.
     */
    private void setData(){
        generalAccInfoAdapter = new GeneralAccInfoAdapter(this, mList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(generalAccInfoAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);

        bindList();
    }

    /**
     * Adds eight rows in a fixed order, each showing the stored value or "Everyone" when that
     * value is null or empty. With no stored settings the list stays empty. Rows are appended
     * without clearing, so the method relies on being called once, which setData does.
     */
    private void bindList(){

        if(accountSettingModel != null){

            String profilePicture = accountSettingModel.getProfilePicture() != null && accountSettingModel.getProfilePicture().length() != 0 ?
                                    accountSettingModel.getProfilePicture() : "Everyone";

            String age = accountSettingModel.getAge() != null && accountSettingModel.getAge().length() != 0 ?
                    accountSettingModel.getAge() : "Everyone";

            String genderType = accountSettingModel.getGenderType() != null && accountSettingModel.getGenderType().length() != 0 ?
                    accountSettingModel.getGenderType() : "Everyone";

            String dob = accountSettingModel.getDob() != null && accountSettingModel.getDob().length() != 0 ?
                    accountSettingModel.getDob() : "Everyone";

            String maritalStatus = accountSettingModel.getMaritalStatus() != null && accountSettingModel.getMaritalStatus().length() != 0 ?
                    accountSettingModel.getMaritalStatus() : "Everyone";

            String lookingFor = accountSettingModel.getLokkingFor() != null && accountSettingModel.getLokkingFor().length() != 0 ?
                    accountSettingModel.getLokkingFor() : "Everyone";

            String country = accountSettingModel.getCountry() != null && accountSettingModel.getCountry().length() != 0 ?
                    accountSettingModel.getCountry() : "Everyone";

            String city = accountSettingModel.getCity() != null && accountSettingModel.getCity().length() != 0 ?
                    accountSettingModel.getCity() : "Everyone";


            // A fresh model is made for each row. The field keeps only the latest reference, while
            // every row in mList keeps its own object.
            generalInfoAccModel = new GeneralInfoAccModel();
            generalInfoAccModel.setTitle("Profile Picture");
            generalInfoAccModel.setSettingTitle(profilePicture);
            mList.add(generalInfoAccModel);

            generalInfoAccModel = new GeneralInfoAccModel();
            generalInfoAccModel.setTitle("Age");
            generalInfoAccModel.setSettingTitle(age);
            mList.add(generalInfoAccModel);

            generalInfoAccModel = new GeneralInfoAccModel();
            generalInfoAccModel.setTitle("I am a (Man/Woman)");
            generalInfoAccModel.setSettingTitle(genderType);
            mList.add(generalInfoAccModel);

            generalInfoAccModel = new GeneralInfoAccModel();
            generalInfoAccModel.setTitle("Date of Birth");
            generalInfoAccModel.setSettingTitle(dob);
            mList.add(generalInfoAccModel);

            generalInfoAccModel = new GeneralInfoAccModel();
            generalInfoAccModel.setTitle("Marital Status");
            generalInfoAccModel.setSettingTitle(maritalStatus);
            mList.add(generalInfoAccModel);

            generalInfoAccModel = new GeneralInfoAccModel();
            generalInfoAccModel.setTitle("Looking for a");
            generalInfoAccModel.setSettingTitle(lookingFor);
            mList.add(generalInfoAccModel);

            generalInfoAccModel = new GeneralInfoAccModel();
            generalInfoAccModel.setTitle("Country");
            generalInfoAccModel.setSettingTitle(country);
            mList.add(generalInfoAccModel);

            generalInfoAccModel = new GeneralInfoAccModel();
            generalInfoAccModel.setTitle("City");
            generalInfoAccModel.setSettingTitle(city);
            mList.add(generalInfoAccModel);

            generalAccInfoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it
     * handles messages on the main thread and may touch views. The Volley success listener hands
     * replies to it with what set to 1.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                Bundle b = msg.getData();
                String Response = b.getString("Response");
                // The model that was sent travels inside the message, so exactly those values are
                // stored on success.
                AccountSettingModel accountSettingModel = (AccountSettingModel) b.getSerializable("model");
                String message = "";
                Log.e("Resonse:",""+Response);
                try {

                    // Expected reply, e.g. {"success":1,"msg":"Saved"}. When success is 1, msg is
                    // shown (an empty snackbar if it is null or absent) and the model is stored;
                    // any other value shows msg and stores nothing.
                    JSONObject main = new JSONObject(Response);
                    int statusCode = main.getInt("success");

                    if(statusCode == 1){

                        if(!main.isNull("msg")){
                            message = main.getString("msg");
                        }

                        if (accountSettingModel != null){
                            PrefData.saveProfileSettingsPref(GeneralInfoAccSettingsActivity.this, accountSettingModel);
                        }

                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), message);

                     }else{
                        // getString throws if msg is absent. The exception is caught below and no
                        // snackbar is shown.
                        String errorMsg = main.getString("msg");

                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout),errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    // Runs after success, failure and parse errors alike, so a reply handled here
                    // always closes the dialog.
                    hideDialog();
                }
            }
        }
    };


    /**
     * Sets the dialog title and shows it; does nothing if the dialog was not built.
     */
    private void showDialog(String title){
        if(dialogWithTitle != null){
            TextView TxtTitle = dialogWithTitle.findViewById(R.id.TxtTitle);
            TxtTitle.setText(title);
            dialogWithTitle.show();
        }
    }

    /**
     * Dismisses only when showing, so calling it from either reply path is harmless even if the
     * dialog was never opened.
     */
    private void hideDialog(){

        if(dialogWithTitle != null){
            if(dialogWithTitle.isShowing())
                dialogWithTitle.dismiss();
        }
    }

    /**
     * Without a network a toast is shown and nothing is sent. This check comes before showDialog,
     * so no dialog is left open in that case.
     */
    private void saveSettingsApi(final AccountSettingModel accountSettingModel)throws  Exception{

        if (!Utilities.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        showDialog(getString(R.string.please_wait_str));

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                APIConstants.SAVE_SETTINGS_API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        // The reply and the sent model are packed into a message for the
                        // main-thread handler, which does the parsing and saving.
                        Bundle bundle = new Bundle();
                        Message msg = new Message();
                        msg.setTarget(handler);
                        msg.what = 1;
                        bundle.putString("Response", Response);
                        bundle.putSerializable("model", accountSettingModel);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", "" + error.toString());
                // With no response body the text depends only on the error class; any class other
                // than these two keeps "Unknown error".
                NetworkResponse networkResponse = error.networkResponse;
                String message = "Unknown error";
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        message = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        message = "Failed to connect server";
                    }
                } else {
                    // The body must be JSON with both status and message fields. Otherwise the
                    // JSONException leaves "Unknown error", even for a 404 or 401 code.
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String msg = response.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", msg);

                        if (networkResponse.statusCode == 404) {
                            message = "Resource not found";
                        } else if (networkResponse.statusCode == 401) {
                            // Example: a 401 whose message is "Session expired" gives "Session
                            // expired Please login again". Status codes other than the four listed
                            // keep "Unknown error".
                            message = msg + " Please login again";
                        } else if (networkResponse.statusCode == 400) {
                            message = msg + " Check your inputs";
                        } else if (networkResponse.statusCode == 500) {
                            message = msg + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Log.i("Error", message);
                error.printStackTrace();
                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), message);
                // Closes the dialog opened before the request, since this path does not go through
                // the handler.
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Sixteen settings plus userid from the stored user info are sent as form fields
                // of the POST. Key names differ in casing from field to field and are sent exactly
                // as written.
                Map<String, String> params = new HashMap<String, String>();
                params.put("ProfilePicture", accountSettingModel.getProfilePicture());
                params.put("Age", accountSettingModel.getAge());
                params.put("GenderType", accountSettingModel.getGenderType());
                params.put("dob", accountSettingModel.getDob());
                params.put("MaritalStatus", accountSettingModel.getMaritalStatus());
                params.put("lokkingFor", accountSettingModel.getLokkingFor());
                params.put("country", accountSettingModel.getCountry());
                params.put("city", accountSettingModel.getCity());
                params.put("To_find", accountSettingModel.getTo_find());
                params.put("Height", accountSettingModel.getHeight());
                params.put("EyeColor", accountSettingModel.getEyeColor());
                params.put("BodyType", accountSettingModel.getBodyType());
                params.put("Ethnicity", accountSettingModel.getEthnicity());
                params.put("Smoker", accountSettingModel.getSmoker());
                params.put("drinks", accountSettingModel.getDrinks());
                params.put("drugs", accountSettingModel.getDrugs());
                params.put("userid", userInfo.getUserId());
                return params;
            }
        };

        // Queues the request on the app's shared queue under the tag "saveSettingsApi". The result
        // comes back later through the listeners above, not from this call.
        AppController.getInstance().addToRequestQueue(stringRequest, "saveSettingsApi");
    }

}
