/*
 * Shows eight extra profile preferences as rows in a RecyclerView and posts them to the server
 * together with eight other settings carried over from the saved settings. onCreate loads the
 * saved AccountSettingModel and UserInfo from PrefData, then sets up the toolbar and widgets, and
 * bindList turns the saved model into rows in mList. On save, the rows are read back by title,
 * merged with the carried-over fields into a new model, and sent by saveSettingsApi as a Volley
 * POST. A success response goes through the Handler, which saves the model to PrefData only when
 * the server reports success. The progress dialog is shown before the request and dismissed after
 * the response or error has been handled.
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

/**
 * Holds the saved settings for the whole life of the screen; the rows and the save click both
 * depend on what onCreate loaded.
 */
public class MoreProfileInfoAccSettingsActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private Button BtnSaveChanges;

    private Toolbar mToolbar;
    private Dialog dialogWithTitle;
    /**
     * This same list instance is handed to the adapter in setData, so the rows added in bindList
     * appear once notifyDataSetChanged runs.
     */
    private ArrayList<GeneralInfoAccModel> mList=new ArrayList<>();
    private GeneralAccInfoAdapter generalAccInfoAdapter;
    private GeneralInfoAccModel generalInfoAccModel;
    /**
     * Loaded once in onCreate; when it is null, bindList adds no rows.
     */
    private AccountSettingModel accountSettingModel =null;
    /**
     * Supplies the userid form field in getParams.
     */
    private UserInfo userInfo=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_profile_info_acc_settings);
        // Runs before loadBannerAds at the end of onCreate, so ads are initialised before the
        // banner is requested.
        MobileAds.initialize(MoreProfileInfoAccSettingsActivity.this, getResources().getString(R.string.ads_app_id));

        // Built once and reused by showDialog and hideDialog for every save request.
        dialogWithTitle = Utilities.getDialogWithTitle(MoreProfileInfoAccSettingsActivity.this);
        accountSettingModel= PrefData.getSaveProfileSettingsPref(this);
        userInfo= PrefData.getSaveUserInfoPref(this);

        // Each setup step has its own try block, so a failure while building the toolbar still
        // lets the list and save button be set up.
        try {
            setToolbar();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            setWidgets();
        }catch (Exception e){
            e.printStackTrace();
        }

        Utilities.loadBannerAds(this);
    }

    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception{
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        // The built-in title is blanked because the layout's own toolbar_title TextView is used
        // instead.
        getSupportActionBar().setTitle("");

        mToolbar.setNavigationOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                onBackPressed();
            }
        });

        final TextView mToolbarCustomTitle = (TextView)findViewById(R.id.toolbar_title);;
        // A zero delay still posts the task to run later, after layout, so getWidth returns
        // measured sizes rather than 0.
        mToolbar.postDelayed(new Runnable()
        {
            @Override
            public void run(){
                int toolbarWidth = mToolbar.getWidth();
                int titleWidth = mToolbarCustomTitle.getWidth();
                int diff = toolbarWidth - titleWidth;
                if (diff > 0)
                {
                    // Equals 2 × titleWidth − toolbarWidth; for example, a 400 px toolbar and a
                    // 300 px title give diff 100 and newWidth 200. When the title is as wide as
                    // the toolbar or wider, diff is not positive and nothing changes.
                    int newWidth = toolbarWidth - diff * 2;
                    mToolbarCustomTitle.setMinimumWidth(newWidth);
                    mToolbarCustomTitle.getLayoutParams().width = newWidth;
                }
            }
        }, 0);
    }

    /**
     * The views must be looked up first, because setData uses mRecyclerView and setListeners uses
     * the button.
     */
    private void setWidgets() throws Exception{
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        BtnSaveChanges = (Button) findViewById(R.id.BtnSaveChanges);
        setData();
        setListeners();
    }
    private void setListeners() {
        BtnSaveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // These eight fields are not edited on this screen. They are copied from the saved
                // model, and null or empty values become "Everyone" so the request never sends a
                // blank for them.
                String ProfilePicture = accountSettingModel.getProfilePicture()!=null&& accountSettingModel.getProfilePicture().length()!=0 ? accountSettingModel.getProfilePicture() : "Everyone";
                String Age = accountSettingModel.getAge()!=null && accountSettingModel.getAge().length()!=0 ? accountSettingModel.getAge() : "Everyone";
                String GenderType = accountSettingModel.getGenderType()!=null&& accountSettingModel.getGenderType().length()!=0 ? accountSettingModel.getGenderType() : "Everyone";
                String dob = accountSettingModel.getDob()!=null&& accountSettingModel.getDob().length()!=0 ? accountSettingModel.getDob() : "Everyone";
                String MaritalStatus = accountSettingModel.getMaritalStatus()!=null&& accountSettingModel.getMaritalStatus().length()!=0 ? accountSettingModel.getMaritalStatus() : "Everyone";
                String lokkingFor = accountSettingModel.getLokkingFor()!=null&& accountSettingModel.getLokkingFor().length()!=0 ? accountSettingModel.getLokkingFor() : "Everyone";
                String country = accountSettingModel.getCountry()!=null&& accountSettingModel.getCountry().length()!=0 ? accountSettingModel.getCountry() : "Everyone";
                String city = accountSettingModel.getCity()!=null&& accountSettingModel.getCity().length()!=0 ? accountSettingModel.getCity() : "Everyone";

                // These start empty and stay empty when no row with the matching title exists, as
                // happens when the saved model was null and bindList added nothing.
                String To_find="";
                String Height="";
                String EyeColor="";
                String BodyType="";
                String Ethnicity="";
                String Smoker="";
                String drinks="";
                String drugs="";

                // Rows are matched by their exact title text, so each string here must equal the
                // one set in bindList or that value is sent as empty. If a title appeared twice,
                // the later row would win.
                for (GeneralInfoAccModel generalInfoAccModel:mList){

                    if (generalInfoAccModel.getTitle().equals("dorriLor to find")) {
                        To_find = generalInfoAccModel.getSettingTitle();
                    }

                    if (generalInfoAccModel.getTitle().equals("Height")) {
                        Height = generalInfoAccModel.getSettingTitle();
                    }

                    if (generalInfoAccModel.getTitle().equals("Eye Color")) {
                        EyeColor = generalInfoAccModel.getSettingTitle();
                    }

                    if (generalInfoAccModel.getTitle().equals("Body Type")) {
                        BodyType = generalInfoAccModel.getSettingTitle();
                    }

                    if (generalInfoAccModel.getTitle().equals("Ethnicity")) {
                        Ethnicity = generalInfoAccModel.getSettingTitle();
                    }

                    if (generalInfoAccModel.getTitle().equals("Smoker")) {
                        Smoker = generalInfoAccModel.getSettingTitle();
                    }

                    if (generalInfoAccModel.getTitle().equals("Do you drink?")) {
                        drinks = generalInfoAccModel.getSettingTitle();
                    }

                    if (generalInfoAccModel.getTitle().equals("Do you do drugs?")) {
                        drugs = generalInfoAccModel.getSettingTitle();
                    }
                }

                // This local model hides the field of the same name. The field and the stored
                // preferences are not changed here; PrefData is updated only after the server
                // confirms success in the Handler.
                AccountSettingModel accountSettingModel=new AccountSettingModel();
                accountSettingModel.setProfilePicture(ProfilePicture);
                accountSettingModel.setAge(Age);
                accountSettingModel.setGenderType(GenderType);
                accountSettingModel.setDob(dob);
                accountSettingModel.setMaritalStatus(MaritalStatus);
                accountSettingModel.setLokkingFor(lokkingFor);
                accountSettingModel.setCountry(country);
                accountSettingModel.setCity(city);
                accountSettingModel.setTo_find(To_find);
                accountSettingModel.setHeight(Height);
                accountSettingModel.setEyeColor(EyeColor);
                accountSettingModel.setBodyType(BodyType);
                accountSettingModel.setEthnicity(Ethnicity);
                accountSettingModel.setSmoker(Smoker);
                accountSettingModel.setDrinks(drinks);
                accountSettingModel.setDrugs(drugs);


                // Any exception from building or queueing the request is only printed, and the
                // user sees no message for it.
                try {
                    saveSettingsApi(accountSettingModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Nested scrolling is turned off so the list scrolls together with its parent layout instead
     * of on its own.
     */
    private void setData() {
        generalAccInfoAdapter=new GeneralAccInfoAdapter(this,mList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(generalAccInfoAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);
        bindList();
    }

    private void bindList() {

        if (accountSettingModel!=null) {
            // Null or empty saved values show as "Everyone". For example, a saved height of "" is
            // shown as "Everyone", and that text is what the save button later sends for Height.
            String To_find = accountSettingModel.getTo_find()!=null&& accountSettingModel.getTo_find().length()!=0 ? accountSettingModel.getTo_find() : "Everyone";
            String Height = accountSettingModel.getHeight()!=null && accountSettingModel.getHeight().length()!=0? accountSettingModel.getHeight() : "Everyone";
            String EyeColor = accountSettingModel.getEyeColor()!=null&& accountSettingModel.getEyeColor().length()!=0? accountSettingModel.getEyeColor() : "Everyone";
            String BodyType = accountSettingModel.getBodyType()!=null&& accountSettingModel.getBodyType().length()!=0? accountSettingModel.getBodyType() : "Everyone";
            String Ethnicity = accountSettingModel.getEthnicity()!=null&& accountSettingModel.getEthnicity().length()!=0 ? accountSettingModel.getEthnicity() : "Everyone";
            String Smoker = accountSettingModel.getSmoker()!=null &&accountSettingModel.getSmoker().length()!=0? accountSettingModel.getSmoker() : "Everyone";
            String drinks = accountSettingModel.getDrinks()!=null&& accountSettingModel.getDrinks().length()!=0? accountSettingModel.getDrinks() : "Everyone";
            String drugs = accountSettingModel.getDrugs()!=null&& accountSettingModel.getDrugs().length()!=0? accountSettingModel.getDrugs() : "Everyone";

            // A fresh object is created for every row, so the eight list entries stay separate
            // even though the field is reused.
            generalInfoAccModel=new GeneralInfoAccModel();
            generalInfoAccModel.setTitle("dorriLor to find");
            generalInfoAccModel.setSettingTitle(To_find);
            mList.add(generalInfoAccModel);

            generalInfoAccModel=new GeneralInfoAccModel();
            generalInfoAccModel.setTitle("Height");
            generalInfoAccModel.setSettingTitle(Height);
            mList.add(generalInfoAccModel);

            generalInfoAccModel=new GeneralInfoAccModel();
            generalInfoAccModel.setTitle("Eye Color");
            generalInfoAccModel.setSettingTitle(EyeColor);
            mList.add(generalInfoAccModel);

            generalInfoAccModel=new GeneralInfoAccModel();
            generalInfoAccModel.setTitle("Body Type");
            generalInfoAccModel.setSettingTitle(BodyType);
            mList.add(generalInfoAccModel);

            generalInfoAccModel=new GeneralInfoAccModel();
            generalInfoAccModel.setTitle("Ethnicity");
            generalInfoAccModel.setSettingTitle(Ethnicity);
            mList.add(generalInfoAccModel);

            generalInfoAccModel=new GeneralInfoAccModel();
            generalInfoAccModel.setTitle("Smoker");
            generalInfoAccModel.setSettingTitle(Smoker);
            mList.add(generalInfoAccModel);

            generalInfoAccModel=new GeneralInfoAccModel();
            generalInfoAccModel.setTitle("Do you drink?");
            generalInfoAccModel.setSettingTitle(drinks);
            mList.add(generalInfoAccModel);

            generalInfoAccModel=new GeneralInfoAccModel();
            generalInfoAccModel.setTitle("Do you do drugs?");
            generalInfoAccModel.setSettingTitle(drugs);
            mList.add(generalInfoAccModel);

            // A single refresh runs after all eight rows have been added.
            generalAccInfoAdapter.notifyDataSetChanged();
        }

    }


    /**
     * The Handler is created as a field while the activity is built on the main thread, so
     * handleMessage runs there and can touch views and show the snackbar.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onResponse always sets what to 1, so every server reply takes this branch.
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                String response = bundle.getString("Response");
                // This is the model that was sent, carried through the Bundle as a Serializable,
                // so the exact submitted values are the ones saved.
                AccountSettingModel accountSettingModel= (AccountSettingModel) bundle.getSerializable("model");
                String msg_response="";
                Log.e("Resonse:", "" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // If "success" is missing or the body is not JSON, the exception is caught: no
                    // snackbar is shown, and the finally block still hides the dialog.
                    int success = jsonObject.getInt("success");
                    if (success == 1) {
                        // On success, "msg" is optional; without it the snackbar shows an empty
                        // string.
                        if (!jsonObject.isNull("msg")) {
                            msg_response = jsonObject.getString("msg");
                        }

                        // Saving only on success means that reopening the screen shows the values
                        // the server accepted.
                        if(accountSettingModel!=null) {
                            PrefData.saveProfileSettingsPref(MoreProfileInfoAccSettingsActivity.this, accountSettingModel);
                        }

                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), msg_response);

                    } else {
                        // On failure, "msg" is read as required; if it is absent, getString
                        // throws, and no snackbar appears.
                        msg_response= jsonObject.getString("msg");
                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), msg_response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block dismisses the dialog even when parsing fails, so the
                    // screen does not stay blocked.
                    hideDialog();
                }

            }

        }
    };

    /**
     * Sets the dialog's TxtTitle to the given text before showing it; nothing happens if no dialog
     * was created.
     */
    private void showDialog(String msg){
        if(dialogWithTitle!=null) {
            TextView TxtTitle = ((TextView) dialogWithTitle.findViewById(R.id.TxtTitle));
            TxtTitle.setText(msg);
            dialogWithTitle.show();
        }
    }

    private void hideDialog(){

        // The dialog is dismissed only while it is showing, so calling this more than once has no
        // effect.
        if(dialogWithTitle!=null && dialogWithTitle.isShowing())
            dialogWithTitle.dismiss();
    }


    // for more profile  info
    private void saveSettingsApi(final AccountSettingModel accountSettingModel) throws Exception{


        // When offline, the method returns before the dialog is shown, so no hideDialog call is
        // needed on this path.
        if(!Utilities.isNetworkAvailable(MoreProfileInfoAccSettingsActivity.this)){

            Toast.makeText(MoreProfileInfoAccSettingsActivity.this,R.string.please_check_your_internet_connection,Toast.LENGTH_SHORT).show();
            return;
        }

        showDialog(getString(R.string.please_wait_str));

        // A form-encoded POST whose body comes from getParams below. A reply is handed to the
        // Handler, while a failure is turned into a snackbar text in the error listener.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, APIConstants.SAVE_SETTINGS_API_URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The raw reply and the submitted model are packed into a Bundle so the
                        // Handler can both parse the reply and store the model.
                        Bundle bundle = new Bundle();
                        Message msg = new Message();
                        msg.setTarget(handler);               // the message is delivered to handler
                        msg.what = 1;
                        bundle.putString("Response", response);
                        bundle.putSerializable("model", accountSettingModel);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stays "Unknown error" unless one of the cases below replaces it.
                String Error_response = "Unknown error";
                Log.e("VolleyError", "" + error.toString());

                NetworkResponse response=error.networkResponse;

                // No network response means the request failed before any HTTP reply arrived. The
                // class check is exact equality, so subclasses of the timeout or connection errors
                // also fall through to "Unknown error".
                if(response==null){

                    // no response: tell the error kind by its class
                    if(error.getClass().equals(TimeoutError.class)){
                        Error_response="Request timeout";
                    }
                    else if(error.getClass().equals(NoConnectionError.class)){
                        Error_response="Failed to connect server";
                    }else{
                        Error_response="Unknown error";
                    }
                }else {
                    // The error body is decoded with the platform default charset and must be JSON
                    // with both "status" and "message". If either is missing, the JSONException is
                    // caught and the text stays "Unknown error".
                    String result = new String(response.data);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        // Status codes other than 404, 401, 400 and 500 keep "Unknown error" even
                        // when the body parses. For example, a 401 with message "Token expired"
                        // becomes "Token expired Please login again".
                        if (response.statusCode == 404) {
                            Error_response = "Resource not found";

                        } else if (response.statusCode == 401) {
                            Error_response = message + " Please login again";

                        } else if (response.statusCode == 400) {
                            Error_response = message + " Check your inputs";

                        } else if (response.statusCode == 500) {
                            Error_response = message + " Something is getting wrong";
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                Log.i("Error", Error_response);
                error.printStackTrace();

                // The snackbar is shown before the dialog is hidden, so every failure ends with
                // the dialog closed.
                Utilities.showSnackBar((CoordinatorLayout)findViewById(R.id.coordinatorLayout), Error_response);
                hideDialog();
            }
        }) {
            // Volley calls this when it builds the request body, which is after saveSettingsApi
            // returns. The values come from the model passed in, plus the userid from the UserInfo
            // loaded in onCreate.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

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

        // The request is added to the shared queue from AppController under the tag
        // "saveSettingsApi", and the result comes back through the listeners above.
        AppController.getInstance().addToRequestQueue(stringRequest, "saveSettingsApi");
    }


}
