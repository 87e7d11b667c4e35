/*
 * Shows the signed-in user's extra profile details (what they want to find, height, eye colour,
 * body type, ethnicity, smoker, drinks, drugs, car, children) and lets them edit and save them.
 * The screen starts read-only: setData fills the fields from the stored UserInfo, and tapping the
 * pencil icon hides the blocking views and enables the save button. Saving gathers the shown
 * values into a new UserInfo and sends them with EditProfileApi as a Volley POST. Success replies
 * are passed through the Handler, which merges the sent fields with the stored profile and saves
 * the result back to preferences; errors show a snackbar.
 */
package com.dorrilor.activities.drawerActivities.settingsActivities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.MobileAds;
import com.dorrilor.R;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.database.PrefData;
import com.dorrilor.models.UserInfo;
import com.dorrilor.networks.APIConstants;
import com.dorrilor.utils.Constants;
import com.dorrilor.utils.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the stored profile in userInfo and reads it in three places: to fill the form, to add
 * identity fields to the POST, and to rebuild the saved model after a successful reply.
 */
public class MoreProfileInfoSettingsActivity extends AppCompatActivity
{
    private Toolbar mToolbar;
    /**
     * Value labels for the choice fields; each one is both the display and the source of the value
     * sent on save.
     */
    private TextView TextiMingleToFind, TextEyeColor, TextBodyType, TextEthnicity, TextSmoker, TextDoYouDrink, TextDoYouDoDrugs,
            TextDoYoHaveACar, TextDoYouHaveChildren;

    /**
     * Tappable rows that open a popup of choices for the label in that row.
     */
    private LinearLayout LayiMingleToFind, LayHeight, LayEyeColor, LayBodyType, LayEthnicity, LaySmoker, LayDoYouDrink, LayDoYouDoDrugs,
            LayDoYoHaveACar, LayDoYouHaveChildren;
    private Button BtnSaveChanges;
    private EditText EdHeight;
    private ImageView IcEditPencil;

    /**
     * Views that cover each row while the screen is read-only; they are set to GONE when the
     * pencil is tapped.
     */
    private View DisableiMingleToFindLayout, DisableHeightLayout, DisableEyeColorLayout, DisableBodyTypeLayout, DisableEthnicityLayout,
        DisableSmokerLayout, DisableDoYouDrinkLayout, DisableDoYouDoDrugsLayout, DisableDoYoHaveACarLayout, DisableDoYouHaveChildrenLayout;
    /**
     * Profile loaded from preferences in onCreate; it may be null, in which case setData leaves
     * the fields empty.
     */
    private UserInfo userInfo = null;

    /**
     * Shared progress dialog; showDialog and hideDialog both check it for null before use.
     */
    private Dialog dialogWithTitle = null;

    /**
     * Loads the profile before setWidgets runs, because setData inside setWidgets reads userInfo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_profile_info_settings);

        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));

        dialogWithTitle = Utilities.getDialogWithTitle(this);
        userInfo = PrefData.getSaveUserInfoPref(this);

        // Toolbar and widget setup are wrapped separately, so an exception in the toolbar still
        // lets the form be built.
        try{
            setToolbar();
        }catch(Exception e){
            e.printStackTrace();
        }

        try{
            setWidgets();
        }catch(Exception e){
            e.printStackTrace();
        }

        Utilities.loadBannerAds(this);
    }

    /**
     * Sets an empty action-bar title, because the text is shown in the custom toolbar_title view,
     * and wires the navigation icon to onBackPressed.
     */
    @SuppressLint("RestrictedApi")
    private void setToolbar() throws  Exception{
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Declared final so the Runnable below can read it.
        final TextView mToolbarCustomTitle = findViewById(R.id.toolbar_title);

        // Posting with a zero delay puts the width work after the current message, by which time
        // the toolbar and title have usually been measured; before layout, both widths would read
        // zero.
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {

                int titleMaxWidth = mToolbar.getWidth();
                int spaceNeededForTitleCentered = titleMaxWidth - mToolbarCustomTitle.getWidth();

                // The width is changed only when the toolbar is wider than the title; otherwise
                // the title keeps its own width.
                if (spaceNeededForTitleCentered > 0) {
                    int newTitleWidth = titleMaxWidth - spaceNeededForTitleCentered * 2;

                    mToolbarCustomTitle.setMinimumWidth(newTitleWidth);
                    // Also we have to update the width of the TextView's LayoutParams to centered it
                    mToolbarCustomTitle.getLayoutParams().width = newTitleWidth;
                }
            }
        }, 0);
    }

    /**
     * Binds every view, then fills and wires them; setData must come before setListeners so the
     * labels hold their stored values before any popup can change them.
     */
    private void setWidgets() throws Exception{
        LayiMingleToFind = (LinearLayout) findViewById(R.id.LayiMingleToFind);
        LayHeight = (LinearLayout) findViewById(R.id.LayHeight);
        LayEyeColor = (LinearLayout) findViewById(R.id.LayEyeColor);
        LayBodyType = (LinearLayout) findViewById(R.id.LayBodyType);
        LayEthnicity = (LinearLayout) findViewById(R.id.LayEthnicity);
        LaySmoker = (LinearLayout) findViewById(R.id.LaySmoker);
        LayDoYouDrink = (LinearLayout) findViewById(R.id.LayDoYouDrink);
        LayDoYouDoDrugs = (LinearLayout) findViewById(R.id.LayDoYouDoDrugs);
        LayDoYoHaveACar = (LinearLayout) findViewById(R.id.LayDoYoHaveACar);
        LayDoYouHaveChildren = (LinearLayout) findViewById(R.id.LayDoYouHaveChildren);

        DisableiMingleToFindLayout = findViewById(R.id.DisableiMingleToFindLayout);
        DisableHeightLayout = findViewById(R.id.DisableHeightLayout);
        DisableEyeColorLayout = findViewById(R.id.DisableEyeColorLayout);
        DisableBodyTypeLayout = findViewById(R.id.DisableBodyTypeLayout);
        DisableEthnicityLayout = findViewById(R.id.DisableEthnicityLayout);
        DisableSmokerLayout= findViewById(R.id.DisableSmokerLayout);
        DisableDoYouDrinkLayout = findViewById(R.id.DisableDoYouDrinkLayout);
        DisableDoYouDoDrugsLayout = findViewById(R.id.DisableDoYouDoDrugsLayout);
        DisableDoYoHaveACarLayout = findViewById(R.id.DisableDoYoHaveACarLayout);
        DisableDoYouHaveChildrenLayout= findViewById(R.id.DisableDoYouHaveChildrenLayout);


        TextiMingleToFind = (TextView) findViewById(R.id.TextiMingleToFind);
        TextEyeColor = (TextView) findViewById(R.id.TextEyeColor);
        TextBodyType = (TextView) findViewById(R.id.TextBodyType);
        TextEthnicity = (TextView) findViewById(R.id.TextEthnicity);
        TextSmoker = (TextView) findViewById(R.id.TextSmoker);
        TextDoYouDrink = (TextView) findViewById(R.id.TextDoYouDrink);
        TextDoYouDoDrugs = (TextView) findViewById(R.id.TextDoYouDoDrugs);
        TextDoYoHaveACar = (TextView) findViewById(R.id.TextDoYoHaveACar);
        TextDoYouHaveChildren = (TextView) findViewById(R.id.TextDoYouHaveChildren);


        EdHeight = (EditText) findViewById(R.id.EdHeight);
        IcEditPencil = (ImageView) findViewById(R.id.IcEditPencil);
        BtnSaveChanges = (Button) findViewById(R.id.BtnSaveChanges);
        // Save stays disabled until the pencil click enables it, so nothing can be sent from the
        // read-only state.
        BtnSaveChanges.setEnabled(false);

        setData();
        setListeners();
    }

    /**
     * Does nothing when no profile was stored, which leaves the layout's default texts in place.
     */
    private void setData(){
        if(userInfo  != null){
            String To_find = userInfo.getTo_find();
            String Height = userInfo.getHeight();
            String EyeColor = userInfo.getEyeColor();
            String BodyType = userInfo.getBodyType();
            String Ethnicity = userInfo.getEthnicity();
            String Smoker = userInfo.getSmoker();
            String drinks = userInfo.getDrinks();
            String drugs = userInfo.getDrugs();
            String cars = userInfo.getCars();
            String childrens = userInfo.getChildrens();

            // Null or empty values are shown as the none_str text; the save handler turns that
            // text back into "" before sending, so an unset field stays unset.
            To_find = ((To_find == null) || (To_find.length() == 0)) ? getString(R.string.none_str) : To_find;
            Height = ((Height == null) || (Height.length() == 0)) ? getString(R.string.none_str) : Height;
            EyeColor = ((EyeColor == null) || (EyeColor.length() == 0)) ? getString(R.string.none_str) : EyeColor;
            BodyType = ((BodyType == null) || (BodyType.length() == 0)) ? getString(R.string.none_str) : BodyType;
            Ethnicity = ((Ethnicity == null) || (Ethnicity.length() == 0)) ? getString(R.string.none_str) : Ethnicity;
            Smoker = ((Smoker == null) || (Smoker.length() == 0)) ? getString(R.string.none_str) : Smoker;
            drinks = ((drinks == null) || (drinks.length() == 0)) ? getString(R.string.none_str) : drinks;
            drugs = ((drugs == null) || (drugs.length() == 0)) ? getString(R.string.none_str) : drugs;
            cars = ((cars == null) || (cars.length() == 0)) ? getString(R.string.none_str) : cars;
            childrens = ((childrens == null) || (childrens.length() == 0)) ? getString(R.string.none_str) : childrens;

            // Height goes into an EditText, so unlike the other fields it is typed in freely
            // rather than picked from a list.
            TextiMingleToFind.setText(To_find); EdHeight.setText(Height); TextEyeColor.setText(EyeColor); TextBodyType.setText(BodyType);
            TextEthnicity.setText(Ethnicity); TextSmoker.setText(Smoker); TextDoYouDrink.setText(drinks); TextDoYouDoDrugs.setText(drugs);
            TextDoYoHaveACar.setText(cars); TextDoYouHaveChildren.setText(childrens);
        }
    }

    /**
     * Gives each choice row a popup over its Constants array that writes the pick into the row's
     * label, then wires the pencil and save button.
     */
    private void setListeners(){
        // Each popup call is wrapped so a failure is only logged and does not crash the screen.
        LayiMingleToFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Utilities.popupMenu(v, MoreProfileInfoSettingsActivity.this, TextiMingleToFind, Constants.arriMingleToFind);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        LayEyeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                try{
                    Utilities.popupMenu(v, MoreProfileInfoSettingsActivity.this, TextEyeColor, Constants.arrEyeColors);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        LayBodyType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Utilities.popupMenu(v, MoreProfileInfoSettingsActivity.this, TextBodyType, Constants.arrBodyType);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        LayEthnicity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Utilities.popupMenu(v, MoreProfileInfoSettingsActivity.this, TextEthnicity, Constants.arrEthnicity);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        LaySmoker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Utilities.popupMenu(v, MoreProfileInfoSettingsActivity.this, TextSmoker, Constants.arrSmoker);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        LayDoYouDrink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Utilities.popupMenu(v, MoreProfileInfoSettingsActivity.this, TextDoYouDrink, Constants.arrDrink);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        LayDoYouDoDrugs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Utilities.popupMenu(v, MoreProfileInfoSettingsActivity.this, TextDoYouDoDrugs, Constants.arrDrugs);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        LayDoYoHaveACar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Utilities.popupMenu(v, MoreProfileInfoSettingsActivity.this, TextDoYoHaveACar, Constants.arrDrink);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        LayDoYouHaveChildren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Utilities.popupMenu(v, MoreProfileInfoSettingsActivity.this, TextDoYouHaveChildren, Constants.arrChildren);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Switches the form to edit mode; it never switches back, so later taps change nothing
        // more.
        IcEditPencil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IcEditPencil.setImageResource(R.drawable.ic_edit_text_pencil_pink);
                // Removing each cover view lets taps reach the row listeners below it.
                DisableiMingleToFindLayout.setVisibility(View.GONE);
                DisableHeightLayout.setVisibility(View.GONE);
                DisableEyeColorLayout.setVisibility(View.GONE);
                DisableBodyTypeLayout.setVisibility(View.GONE);
                DisableEthnicityLayout.setVisibility(View.GONE);
                DisableSmokerLayout.setVisibility(View.GONE);
                DisableDoYouDrinkLayout.setVisibility(View.GONE);
                DisableDoYouDoDrugsLayout.setVisibility(View.GONE);
                DisableDoYoHaveACarLayout.setVisibility(View.GONE);
                DisableDoYouHaveChildrenLayout.setVisibility(View.GONE);

                BtnSaveChanges.setEnabled(true);
            }
        });

        // Reads the values from the views, not from userInfo, so the request carries whatever the
        // popups and the height box show at this moment.
        BtnSaveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String To_find = TextiMingleToFind.getText().toString();
                String EyeColor = TextEyeColor.getText().toString();
                String BodyType = TextBodyType.getText().toString();
                String Ethnicity = TextEthnicity.getText().toString();
                String Smoker = TextSmoker.getText().toString();
                String drinks = TextDoYouDrink.getText().toString();
                String drugs = TextDoYouDoDrugs.getText().toString();
                String cars = TextDoYoHaveACar.getText().toString();
                String childrens = TextDoYouHaveChildren.getText().toString();
                String Height = EdHeight.getText().toString();

                // Reverses the placeholder from setData: a field still showing none_str is sent as
                // "". If a user types the none_str text into the height box, it is also sent as
                // "".
                To_find = (To_find.equals(getString(R.string.none_str))) ? "" : To_find;
                EyeColor = (EyeColor.equals(getString(R.string.none_str))) ? "" : EyeColor;
                BodyType = (BodyType.equals(getString(R.string.none_str))) ? "" : BodyType;
                Ethnicity = (Ethnicity.equals(getString(R.string.none_str))) ? "" : Ethnicity;
                Smoker = (Smoker.equals(getString(R.string.none_str))) ? "" : Smoker;
                drinks = (drinks.equals(getString(R.string.none_str))) ? "" : drinks;
                drugs = (drugs.equals(getString(R.string.none_str))) ? "" : drugs;
                cars = (cars.equals(getString(R.string.none_str))) ? "" : cars;
                childrens = (childrens.equals(getString(R.string.none_str))) ? "" : childrens;
                Height = (Height.equals(getString(R.string.none_str))) ? "" : Height;

                // Only the ten detail fields are set here; identity fields such as name and user
                // id come from the stored userInfo in getParams.
                UserInfo profileInfo = new UserInfo();
                profileInfo.setTo_find(To_find);
                profileInfo.setHeight(Height);
                profileInfo.setEyeColor(EyeColor);
                profileInfo.setBodyType(BodyType);
                profileInfo.setEthnicity(Ethnicity);
                profileInfo.setSmoker(Smoker);
                profileInfo.setDrinks(drinks);
                profileInfo.setDrugs(drugs);
                profileInfo.setCars(cars);
                profileInfo.setChildrens(childrens);
                // A failure before the request is queued is only logged, so the button does
                // nothing visible.
                try{
                    EditProfileApi(profileInfo);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes the message into the dialog's TxtTitle view before showing it; the dialog's layout
     * must contain that id.
     */
    private void showDialog(String msg){
        if(dialogWithTitle != null){
            TextView TxtTitle = dialogWithTitle.findViewById(R.id.TxtTitle);
            TxtTitle.setText(msg);
            dialogWithTitle.show();
        }
    }

    /**
     * Dismisses only when the dialog is showing, so calling it twice does no harm.
     */
    private void hideDialog(){
        if ((dialogWithTitle != null) && dialogWithTitle.isShowing()) {
            dialogWithTitle.dismiss();
        }
    }

    /**
     * Handles a completed save on the main thread; it is only reached through the Volley success
     * listener with what set to 1.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg){
            int id = msg.what;
            // Any other message code is ignored.
            if(id == 1)
            {
                Bundle resBundle = msg.getData();
                String Response = resBundle.getString("Response");
                // This is the same profileInfo that was sent, carried in the Bundle;
                // putSerializable means UserInfo must be Serializable.
                UserInfo userInfoOnUpload = (UserInfo) resBundle.getSerializable("model");
                Log.e("Resonse:", ""+Response);
                try {
                    JSONObject jsonObject = new JSONObject(Response);
                    // getInt throws if "success" is missing, which skips to the catch block; the
                    // dialog is still closed in finally.
                    int success = jsonObject.getInt("success");
                    if (success == 1) {
                        String msg2 = "";
                        // msg is optional on success; without it the snackbar is shown with an
                        // empty string.
                        if (!jsonObject.isNull("msg")) {
                            msg2 = jsonObject.getString("msg");
                        }

                        // Builds a new model with identity fields from the stored profile and
                        // detail fields from what was sent, so nothing from the reply body except
                        // success and msg is stored.
                        UserInfo updatedModel = new UserInfo();
                        updatedModel.setUserId(userInfo.getUserId());
                        updatedModel.setEmail(userInfo.getEmail());
                        updatedModel.setUsername(userInfo.getUsername());
                        updatedModel.setName(userInfo.getName());
                        updatedModel.setDob(userInfo.getDob());
                        updatedModel.setGender(userInfo.getGender());
                        updatedModel.setMaterialStatus(userInfo.getMaterialStatus());
                        updatedModel.setLookingForA(userInfo.getLookingForA());
                        updatedModel.setProfilePic(userInfo.getProfilePic());
                        updatedModel.setSelectCountry(userInfo.getSelectCountry());
                        updatedModel.setCity(userInfo.getCity());
                        // If the model is missing from the Bundle, the detail fields of the saved
                        // model stay unset.
                        if(userInfoOnUpload != null ){
                            updatedModel.setTo_find(userInfoOnUpload.getTo_find());
                            updatedModel.setHeight(userInfoOnUpload.getHeight());
                            updatedModel.setEyeColor(userInfoOnUpload.getEyeColor());
                            updatedModel.setBodyType(userInfoOnUpload.getBodyType());
                            updatedModel.setEthnicity(userInfoOnUpload.getEthnicity());
                            updatedModel.setSmoker(userInfoOnUpload.getSmoker());
                            updatedModel.setDrinks(userInfoOnUpload.getDrinks());
                            updatedModel.setDrugs(userInfoOnUpload.getDrugs());
                            updatedModel.setCars(userInfoOnUpload.getCars());
                            updatedModel.setChildrens(userInfoOnUpload.getChildrens());
                        }

                        // Replaces the stored profile, so later screens and later saves read the
                        // new values; the userInfo field of this screen is not updated here.
                        PrefData.saveUserInfoPref(MoreProfileInfoSettingsActivity.this, updatedModel);
                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), msg2);
                    } else {
                        String msg2 = jsonObject.getString("msg");
                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), msg2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    hideDialog();
                }
            }
        }
    };

    /**
     * Checks the network, shows the progress dialog, and queues a form-encoded POST; the reply is
     * handled asynchronously by the listeners below.
     */
    private void EditProfileApi(final UserInfo profileInfo) throws  Exception{
        // Returns before the dialog is shown, so there is nothing to hide on this path.
        if(!Utilities.isNetworkAvailable(this)){
            Toast.makeText(MoreProfileInfoSettingsActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog stays up until the Handler or the error listener calls hideDialog.
        showDialog(getString(R.string.please_wait_str));
        StringRequest sr = new StringRequest(Request.Method.POST, APIConstants.Edit_My_Profile_API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Passes the reply and the sent model to the Handler instead of handling them
                // here; m.what is 1 because the Handler only acts on that code.
                Bundle b = new Bundle();
                Message m = new Message();
                m.setTarget(handler);
                m.what = 1;
                b.putString("Response",response);
                // The sent model travels with the reply so the Handler can store exactly what was
                // submitted.
                b.putSerializable("model", profileInfo);
                m.setData(b);
                handler.sendMessage(m);
            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.e("VolleyError", "" + error.toString());

                        // The message falls back to this text when no case below applies, such as
                        // a 403 reply or a body that is not JSON with "status" and "message".
                        String errorMessage = "Unknown error";
                        // Response from server.
                        NetworkResponse errorResponse = error.networkResponse;
                        // With no network response, only the exact classes TimeoutError and
                        // NoConnectionError are recognised; getClass().equals does not match their
                        // subclasses.
                        if(errorResponse == null){
                            if(error.getClass().equals(TimeoutError.class)){
                                errorMessage = "Request timeout";
                            }else if(error.getClass().equals(NoConnectionError.class)){
                                errorMessage = "Failed to connect server";
                            }
                        }else{
                            // Decodes the error body using the platform's default charset.
                            String result = new String(errorResponse.data);
                            try {
                                JSONObject response = new JSONObject(result);
                                String status = response.getString("status");
                                String message = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", message);

                                // The status code is checked only after "status" and "message"
                                // were both parsed; if either is missing, the JSONException skips
                                // this and the default text is kept. For example, a 401 with
                                // message "Token expired" becomes "Token expired Please login
                                // again".
                                if (errorResponse.statusCode == 404) {
                                    errorMessage = "Resource not found";
                                } else if (errorResponse.statusCode == 401) {
                                    errorMessage = message + " Please login again";
                                } else if (errorResponse.statusCode == 400) {
                                    errorMessage = message + " Check your inputs";
                                } else if (errorResponse.statusCode == 500) {
                                    errorMessage = message + " Something is getting wrong";
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.i("Error", errorMessage);
                        error.printStackTrace();
                        // Reports the error and closes the dialog; the stored profile is not
                        // changed on failure.
                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), errorMessage);
                        hideDialog();
                    }
                }
        )
        {
            // Volley calls this when it builds the POST body, after the method has returned, so it
            // reads userInfo and profileInfo at send time.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                // These identity fields come from the stored profile, so they are sent again
                // unchanged with every save.
                params.put("name", userInfo.getName());
                params.put("dob", userInfo.getDob());
                params.put("gender", userInfo.getGender());
                params.put("MaritalStatus", userInfo.getMaterialStatus());
                params.put("lokkingFor", userInfo.getLookingForA());
                params.put("country", userInfo.getSelectCountry());
                params.put("city", userInfo.getCity());
                // Detail fields come from the form; placeholders were already turned into "".
                params.put("To_find", profileInfo.getTo_find());
                params.put("Height", profileInfo.getHeight());
                params.put("EyeColor", profileInfo.getEyeColor());
                params.put("BodyType", profileInfo.getBodyType());
                params.put("Ethnicity", profileInfo.getEthnicity());
                params.put("Smoker", profileInfo.getSmoker());
                params.put("drinks", profileInfo.getDrinks());
                params.put("drugs", profileInfo.getDrugs());
                params.put("cars", profileInfo.getCars());
                params.put("childrens", profileInfo.getChildrens());
                params.put("userid", userInfo.getUserId());
                return params;
            }
        };
        // Queues the request under the tag "EditProfileApi" through the app's shared queue; the
        // tag lets requests with that tag be found or cancelled as a group.
        AppController.getInstance().addToRequestQueue(sr, "EditProfileApi");
    }
}
