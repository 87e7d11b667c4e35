/*
 * Collects the second step of sign-up: profile details (name, birth date, gender, marital status,
 * looking-for, country, city) are added to the username, email and password passed in through the
 * launching Intent. Everything is posted, with a push token and last known coordinates, to a
 * registration endpoint through Volley. onCreate starts the token fetch, reads the extras, seeds
 * the date picker with today, then builds the toolbar and widgets; setWidgets schedules the
 * location lookup and wires the listeners. The str* fields are filled by the submit listener and
 * by async callbacks, and read later by getParams when Volley builds the request body. A success
 * reply travels through a Handler Message and opens the login screen.
 */
package com.dorrilor.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dorrilor.R;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.database.PrefData;
import com.dorrilor.firebaseModels.UserInformation2;
import com.dorrilor.models.UserInfo;
import com.dorrilor.networks.APIConstants;
import com.dorrilor.utils.Constants;
import com.dorrilor.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single-screen activity; all form state lives in fields, so values picked in listeners survive
 * until the submit click copies them into the str* strings used for the request.
 */
public class SignupActivity2 extends AppCompatActivity {
    /**
     * Log tag for token and location messages; other logs in this class use their own literal
     * tags.
     */
    private static String TAG = "SignupActivity";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int REQUEST_LOCATION = 1;

    private Toolbar mToolbar;
    private TextView TxtDateOfBirth,TextMaritalStatus,TxtLookingFora,TxtSelectCountry;
    private EditText EdName,EdCity;
    private LinearLayout LayDateOfBirth,LayMaritalStatus,LayLookingFora,LaySelectCountry,LayMale,LayFemale,LayMaleCircle,LayFemaleCircle;
    /**
     * Boxed flags kept mutually exclusive by the two gender click listeners; both false means no
     * gender was chosen, which makes the submit check fail.
     */
    private Boolean isMaleSelected=false,isFemaleSelected=false;
    private ImageView ImgMale,ImgFemale;
    private Button BtnSubmit;
    public static final String INTENT_EXTRA_USERNAME = "intent_extra_username";
    public static final String INTENT_EXTRA_EMAIL = "intent_extra_email";
    public static final String INTENT_EXTRA_PASSWORD = "intent_extra_password";
    private String str_email="",str_password="",str_username="";
    private String strName="",strDOB="",strGender="",strMaterialStatus="",strLookingFora="",strSelectCountry="",strCity="",strFirebaseToken="";
    /**
     * Date picker seed, stored with a zero-based month: a March date gives mMonth 2. Set to today
     * in onCreate and overwritten from the chosen date when the picker is reopened.
     */
    private int mYear, mMonth, mDay;

    private Dialog dialogWithTitle;
    /**
     * Sent as-is when no location was read, so the server receives "0.0" for both coordinates in
     * that case.
     */
    private String strLat="0.0",strLong="0.0";
    private LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup2);
        dialogWithTitle=Utilities.getDialogWithTitle(SignupActivity2.this);

        // Asynchronous: the token is written to strFirebaseToken only when this task completes, so
        // until then the field stays empty.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.w(TAG, "getInstanceId failed", task.getException());
                return;
            }
            if(task.getResult()!=null){
                // Get new Instance ID token
                strFirebaseToken = task.getResult().getToken();
                Log.e("Token: ", strFirebaseToken);
            }
        });

        // Extras are copied into fields because the submit check and getParams read them long
        // after onCreate returns.
        try{
            str_username=getIntent().getStringExtra(INTENT_EXTRA_USERNAME);
            str_email=getIntent().getStringExtra(INTENT_EXTRA_EMAIL);
            str_password=getIntent().getStringExtra(INTENT_EXTRA_PASSWORD);
        }catch(Exception e){
            e.printStackTrace();
        }
        // Formats today as yyyy-MM-dd and splits on "-" so the three parts parse as ints, e.g.
        // 2-digit month "07" becomes 7, then 6 after the minus one.
        try{
            String strDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            String[] strArray = strDate.split("-");
            mYear=Integer.parseInt(strArray[0]);
            mMonth=Integer.parseInt(strArray[1])-1;
            mDay=Integer.parseInt(strArray[2]);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Each setup step has its own try so a failure while building the toolbar still lets the
        // widgets and listeners be set up.
        try{
            setToolbar();
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            setWidgets();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide animation replaces the default exit transition of the
        // finishing activity.
        overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
    }

    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception{
        mToolbar =  findViewById(R.id.toolbar);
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
        final TextView mToolbarCustomTitle = findViewById(R.id.toolbar_title);
        // Posted rather than run now because getWidth returns 0 before the first layout pass.
        mToolbar.postDelayed(new Runnable() {

            @Override
            public void run() {
                int maxWidth = mToolbar.getWidth();
                int currentTitleWidth = mToolbarCustomTitle.getWidth();
                // The new width is 2·title − toolbar, which shrinks the title by twice the spare
                // room. Example: toolbar 1080, title 900, gap 180, new width 1080 − 360 = 720.
                if (maxWidth-currentTitleWidth >0) {
                    mToolbarCustomTitle.setMinimumWidth(maxWidth-(maxWidth-currentTitleWidth)*2);
                    mToolbarCustomTitle.getLayoutParams().width = maxWidth-(maxWidth-currentTitleWidth)*2;
                }
            }
        }, 0);
    }

    private void setWidgets() throws Exception{

        TxtDateOfBirth = findViewById(R.id.TxtDateOfBirth);
        TextMaritalStatus = findViewById(R.id.TextMaritalStatus);
        TxtLookingFora = findViewById(R.id.TxtLookingFora);
        TxtSelectCountry = findViewById(R.id.TxtSelectCountry);

        EdName = findViewById(R.id.EdName);
        EdCity = findViewById(R.id.EdCity);

        ImgMale = findViewById(R.id.ImgMale);
        ImgFemale = findViewById(R.id.ImgFemale);

        LayDateOfBirth = findViewById(R.id.LayDateOfBirth);
        LayMale = findViewById(R.id.LayMale);
        LayFemale = findViewById(R.id.LayFemale);
        LayMaleCircle = findViewById(R.id.LayMaleCircle);
        LayFemaleCircle = findViewById(R.id.LayFemaleCircle);
        LayMaritalStatus = findViewById(R.id.LayMaritalStatus);
        LayLookingFora = findViewById(R.id.LayLookingFora);
        LaySelectCountry = findViewById(R.id.LaySelectCountry);

        BtnSubmit = findViewById(R.id.BtnSubmit);

        // Location lookup is delayed by 100 ms so it starts after onCreate has finished; it may
        // show a GPS alert or a permission prompt.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initLocation();
            }
        },100);

        // Listeners are attached last because they capture the views found above.
        setListeners();
    }



    private void setListeners(){

        // Opens the date picker either at today or, when a date is already shown, at that date so
        // the user edits instead of starting over.
        LayDateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);
                try{
                    String strDate = TxtDateOfBirth.getText().toString();
                    if (strDate.length() == 0) {
                        Utilities.showDatePicker(mYear, mMonth, mDay,TxtDateOfBirth,SignupActivity2.this);
                    }
                    else {
                        try{
                            // The converted string must be year-month-day joined by "-" for the
                            // split and parse to work; on any parse failure the previous
                            // mYear/mMonth/mDay remain and the picker opens there.
                            String strChangeDate = Utilities.getChangedDate2(strDate);
                            String[] strArrD = strChangeDate.split("-");
                            mYear = Integer.parseInt(strArrD[0]);
                            mMonth = Integer.parseInt(strArrD[1])-1;
                            mDay = Integer.parseInt(strArrD[2]);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        Utilities.showDatePicker(mYear, mMonth, mDay,TxtDateOfBirth,SignupActivity2.this);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        LayMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);
                // Clicking an already selected option does nothing; otherwise this swaps both
                // circles' backgrounds and icons and flips both flags together.
                if(!isMaleSelected){
                    LayMaleCircle.setBackgroundResource(R.drawable.circle_selected_male);
                    ImgMale.setImageResource(R.drawable.ic_male_white);
                    LayFemaleCircle.setBackgroundResource(R.drawable.circle_white_with_grey);
                    ImgFemale.setImageResource(R.drawable.ic_female);
                    isMaleSelected=true;
                    isFemaleSelected=false;
                }
            }
        });
        LayFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);
                if(!isFemaleSelected){
                    LayMaleCircle.setBackgroundResource(R.drawable.circle_white_with_grey);
                    ImgMale.setImageResource(R.drawable.ic_male);
                    LayFemaleCircle.setBackgroundResource(R.drawable.circle_selected_female);
                    ImgFemale.setImageResource(R.drawable.ic_female_white);
                    isMaleSelected=false;
                    isFemaleSelected=true;
                }
            }
        });

        // The three popup pickers write the chosen entry into their TextView, which the submit
        // handler later reads as the value.
        LayMaritalStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);
                try{
                    Utilities.popupMenu(view,SignupActivity2.this,TextMaritalStatus, Constants.arrMaritalStatus);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        LayLookingFora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);
                try{
                    Utilities.popupMenu(view,SignupActivity2.this,TxtLookingFora, Constants.arrLookingFora);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        LaySelectCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);
                try{
                    Utilities.popupMenu(view,SignupActivity2.this,TxtSelectCountry, Constants.arrCountries);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        BtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Snapshots every input into fields here because getParams runs later, when Volley
                // builds the request, and reads these fields rather than the views.
                strName=EdName.getText().toString();
                strDOB=TxtDateOfBirth.getText().toString();
                // Reset first so a stale value from an earlier click cannot pass the check when
                // neither flag is set.
                strGender="";
                if(isMaleSelected){
                    strGender=getString(R.string.male);
                }
                if(isFemaleSelected){
                    strGender=getString(R.string.female);
                }
                strMaterialStatus=TextMaritalStatus.getText().toString();
                strLookingFora=TxtLookingFora.getText().toString();
                strSelectCountry=TxtSelectCountry.getText().toString();
                strCity=EdCity.getText().toString();

                // Every field, including the three from the Intent, must be non-empty;
                // whitespace-only input still passes because trimming happens only in getParams.
                if(str_username.length() != 0 && str_email.length() != 0
                        && str_password.length() != 0 && strName.length() != 0
                        && strDOB.length() != 0 && strGender.length() != 0
                        && strMaterialStatus.length() != 0 && strLookingFora.length() != 0
                        && strSelectCountry.length() != 0 && strCity.length() != 0){
                    try{
                        RegisterApi();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else{
                    com.dorrilor.utils.Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout),
                            getString(R.string.please_fill_all_the_fields));
                }
            }
        });
    }



    /**
     * Reuses one dialog for the whole screen and only changes its title text; if the dialog could
     * not be built, nothing is shown and hideDialog is a no-op.
     */
    private void showDialog(String msg){
        if (dialogWithTitle != null) {
            ((TextView) dialogWithTitle.findViewById(R.id.TxtTitle)).setText(msg);
            dialogWithTitle.show();
        }
    }


    private void hideDialog(){
        // The isShowing check lets every outcome path call this without tracking whether the
        // dialog is visible.
        if (dialogWithTitle != null && dialogWithTitle.isShowing()) dialogWithTitle.dismiss();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String response = msg.getData().getString("Response");
                    Log.e("Resonse:", "" + response);
                    try{
                        JSONObject jObj = new JSONObject(response);
                        // getInt throws if "success" is missing or not numeric; the catch below
                        // then only hides the dialog and shows nothing.
                        if(jObj.getInt("success")==1){
                            Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout),
                                    "Registration success, please verify your email.");
                            Intent mainIntent =new Intent(SignupActivity2.this, LoginActivity.class);
                            // NEW_TASK together with CLEAR_TASK removes this screen and the
                            // earlier sign-up step from the back stack, so back from login does
                            // not return here.
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            hideDialog();
                            startActivity(mainIntent);
                        }
                        else {
                            // On failure the server message is read from "data" and shown as-is.
                            String strMsg = jObj.getString("data");
                            Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout),strMsg);
                            hideDialog();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        hideDialog();
                    }
                    break;
            }
        }
    };



    private void RegisterApi() throws Exception{
        // Stops before showing the progress dialog, so nothing needs hiding on this path.
        if (!Utilities.isNetworkAvailable(SignupActivity2.this)) {
            Toast.makeText(SignupActivity2.this, R.string.please_check_your_internet_connection,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        showDialog(getString(R.string.please_wait_str));
        StringRequest myReq = new StringRequest(Request.Method.POST,
                APIConstants.REGISTER_API_URL,
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The response is wrapped in a Bundle and routed through the handler so
                        // parsing and navigation happen in handleMessage.
                        Bundle b = new Bundle();
                        Message msg = new Message();
                        msg.setTarget(handler);
                        msg.what = 1;
                        Log.e("Response:", "" + response);
                        b.putString("Response", response);
                        msg.setData(b);
                        handler.sendMessage(msg);
                    }
                },
                new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("VolleyError", "" + volleyError.toString());
                        NetworkResponse networkResponse = volleyError.networkResponse;
                        // Stays as the message whenever no branch below matches, e.g. a 403 reply
                        // or an error class other than the two checked.
                        String message = "Unknown error";

                        if (networkResponse == null) {
                            // Compares exact classes, so only a TimeoutError or a
                            // NoConnectionError instance itself gets a specific text.
                            if (volleyError.getClass().equals(TimeoutError.class)) {
                                message = "Request timeout";
                            } else if (volleyError.getClass().equals(NoConnectionError.class)) {
                                message = "Failed to connect server";
                            }
                        } else {
                            // Decoded with the platform default charset before being parsed as
                            // JSON.
                            String result = new String(networkResponse.data);
                            try {
                                JSONObject response = new JSONObject(result);
                                // Both keys are read before the status code is checked, so a body
                                // lacking "status" or "message" throws here and leaves "Unknown
                                // error" even for a 404.
                                String status = response.getString("status");
                                String error = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", error);

                                if (networkResponse.statusCode == 404) {
                                    message = "Resource not found";
                                } else if (networkResponse.statusCode == 401) {
                                    // Example: a 400 reply with message "Email taken" shows "Email
                                    // taken Check your inputs".
                                    message = error+" Please login again";
                                } else if (networkResponse.statusCode == 400) {
                                    message = error+ " Check your inputs";
                                } else if (networkResponse.statusCode == 500) {
                                    message = error+" Something is getting wrong";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        Log.i("Error", message);
                        volleyError.printStackTrace();
                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), message);
                        hideDialog();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Registers another async token fetch; its result arrives after this method
                // returns, so the map below uses whatever token was already stored, possibly an
                // empty string.
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener( SignupActivity2.this, instanceIdResult -> strFirebaseToken = instanceIdResult.getToken());

                Map<String, String> params = new HashMap<String, String>();
                params.put("username", str_username.trim());
                params.put("email", str_email.trim());
                params.put("password", str_password.trim());
                params.put("name", strName.trim());
                // The displayed birth date is converted by getChangedDate1 before sending, so the
                // server format may differ from what the user saw.
                params.put("dob", Utilities.getChangedDate1(strDOB.trim()));
                params.put("gender", strGender.trim());
                params.put("maritalStatus", strMaterialStatus.trim());
                params.put("lokkingFor", strLookingFora.trim());
                params.put("country", strSelectCountry.trim());
                params.put("city", strCity.trim());
                params.put("token", strFirebaseToken);
                params.put("deviceType", APIConstants.DeviceType);
                // Coordinates are whatever getLocation stored before submit, or the "0.0"
                // defaults.
                params.put("Latitude", strLat);
                params.put("Longitude", strLong);
                return params;
            }
        };

        // The tag lets the queue identify this request, e.g. to cancel it by tag.
        AppController.getInstance().addToRequestQueue(myReq,"RegisterApi");
    }


    private void initNewUserInfo(final UserInfo userInfo) {
        UserInformation2 user = new UserInformation2();
        user.email = userInfo.getEmail();
        user.name = strName;
        user.profilePicUrl = "";

        FirebaseDatabase.getInstance().getReference().child("Users/" + userInfo.getUserId()).setValue(user).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isComplete()) {

                    if (PrefData.saveUserInfoPref(SignupActivity2.this, userInfo)) {
                        PrefData.setBooleanPrefs(SignupActivity2.this, "key_notification_status", true);
                        hideDialog();
                        Intent mainIntent = new Intent(SignupActivity2.this, HomeActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainIntent);
                        overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
                        finish();
                    }
                }
            }
        });

    }

    /**
     * If the system returns no LocationManager neither branch runs and the coordinates keep their
     * defaults.
     */
    private void initLocation() {
        //GPS manager
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //check if GPS is enabled
        if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // With GPS off, only an alert is shown and no location is read, even from the network
            // provider.
            Utilities.buildAlertMessageNoGps(SignupActivity2.this);
        } else {
            //start getting the location
            if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                getLocation();
            }
        }

    }

    private void getLocation() {
        // Permission is requested only when both are denied; if either one is granted, the last
        // known locations are read directly.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SignupActivity2.this, new String[]{
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        } else {
            //location permission granted here.
            Location locationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location locationPassive = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

            // The first non-null fix wins in the order network, GPS, passive; if all three are
            // null the fields keep their previous values.
            if (locationNetwork != null) {
                double lattitude =locationNetwork.getLatitude();
                double longitude =locationNetwork.getLongitude();
                strLat=""+lattitude;
                strLong=""+longitude;
                Log.e("Location Update: ","Lat: "+strLat+" Long: "+strLong);
            } else if (locationGPS != null) {
                double lattitude =locationGPS.getLatitude();
                double longitude =locationGPS.getLongitude();
                strLat=""+lattitude;
                strLong=""+longitude;
                Log.e("Location Update: ","Lat: "+strLat+" Long: "+strLong);
            } else if (locationPassive != null) {
                double lattitude =locationPassive.getLatitude();
                double longitude =locationPassive.getLongitude();
                strLat=""+lattitude;
                strLong=""+longitude;
                Log.e("Location Update: ","Lat: "+strLat+" Long: "+strLong);
            }

        }
    }

    /**
     * grantResults follow the order of the request: index 0 is fine location, index 1 is coarse.
     * An empty array, as when the dialog is dismissed, matches neither branch and nothing is
     * retried.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION) {
            // Both permissions must be granted for this branch. The other branch reruns only when
            // one of them was granted. A rerun happens after 20 ms and checks the permission again
            // through getLocation.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
               //get the location
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initLocation();
                    }
                }, 20);
            } else if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initLocation();
                    }
                }, 20);
            }
        }
    }

    /**
     * Used by each picker listener so the soft keyboard from the name or city field does not cover
     * the popup or date dialog.
     */
    public void hideKeyboard(View view) {
        com.dorrilor.utils.Utilities.hideKeyboard(SignupActivity2.this, view);
    }

}
