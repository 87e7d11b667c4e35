/*
 * Signs a user in. The login button checks that both fields are filled, and LoginApi then posts
 * the trimmed credentials, the Firebase instance token and the device type through the app's
 * Volley queue. The raw response goes through a Handler. On success, handleMessage unpacks the
 * settings, the notification switches and a UserInfo, and then calls initUserInfo. The wait dialog
 * that LoginApi opens stays up until the Firebase write finishes or a failure path closes it. The
 * token is fetched in onCreate, and the request sends whatever value it holds when Volley asks for
 * the parameters.
 */
package com.dorrilor.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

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
import com.dorrilor.models.AccountSettingModel;
import com.dorrilor.models.UserInfo;
import com.dorrilor.networks.APIConstants;
import com.dorrilor.utils.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen: a username-or-email and password form posted to the login API. On success the
 * user, the account settings and the notification switches are saved to the preferences, the user
 * is put under Users/<id> in Firebase and HomeActivity opens as a fresh task. It links to the two
 * signup steps and to ForgotPasswordActivity, whose "email" result fills the username field.
 */
public class LoginActivity extends AppCompatActivity {
    private static String TAG = "LoginActivity";
    /**
     * Request code that ties the ForgotPasswordActivity launch to its result; onActivityResult
     * ignores every other code.
     */
    public static final int REQUEST_FORGOT_PASSWORD = 101;

    private EditText EdUserName, EdPassword;
    private Button BtnLogin;
    private TextView TxtForgotPassword, TxtSignUp;
    /**
     * Copied from the form on each login tap and read again in getParams, so a request always
     * sends the values from the latest tap.
     */
    private String strUserName = "", strPassword = "", strFirebaseToken = "";
    /**
     * Wait dialog shared by LoginApi and every response path; showDialog and hideDialog both
     * tolerate it being null.
     */
    private Dialog dialogWithTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Built in onCreate, before any request can start, because LoginApi shows it and the
        // response paths dismiss it.
        dialogWithTitle = Utilities.getDialogWithTitle(LoginActivity.this);

        // As in SignupActivity2: the token arrives asynchronously and stays "" until then.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.w(TAG, "getInstanceId failed", task.getException());
                return;
            }
            if (task.getResult() != null) {
                strFirebaseToken = task.getResult().getToken();
            }
        });

        // A failed widget lookup is only printed; the screen stays up but its buttons have no
        // listeners.
        try {
            setWidgets();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setWidgets() throws Exception {
        EdUserName = findViewById(R.id.EdUserName);
        EdPassword = findViewById(R.id.EdPassword);
        BtnLogin = findViewById(R.id.BtnLogin);
        TxtForgotPassword = findViewById(R.id.TxtForgotPassword);
        TxtSignUp = findViewById(R.id.TxtSignUp);
        setListeners();
    }

    private void setListeners() {
        BtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);
                strUserName = EdUserName.getText().toString();
                strPassword = EdPassword.getText().toString();
                // Only emptiness is checked here, so input of spaces passes and reaches the server
                // as an empty string once getParams trims it.
                if (strUserName.length() == 0 || strPassword.length() == 0) {
                    Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout),
                            getString(R.string.please_fill_all_the_fields));
                } else {
                    try {
                        LoginApi();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        TxtForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started for a result so that onActivityResult can copy the returned email into
                // the username field.
                startActivityForResult(new Intent(LoginActivity.this, ForgotPasswordActivity.class), REQUEST_FORGOT_PASSWORD);
                overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
            }
        });

        TxtSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, SignupActivity.class));
                overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold; cancelling the recovery screen or returning no intent
        // leaves both fields as they were.
        if (requestCode == REQUEST_FORGOT_PASSWORD && resultCode == RESULT_OK && data != null) {
            EdUserName.setText(data.getStringExtra("email"));
            // The password field is emptied whenever an email comes back, so no old entry is sent
            // with the new username.
            EdPassword.setText("");
        }
    }

    private void showDialog(String msg) {
        // Puts the message in the dialog's TxtTitle view and shows it.
        if (dialogWithTitle != null) {
            ((TextView) dialogWithTitle.findViewById(R.id.TxtTitle)).setText(msg);
            dialogWithTitle.show();
        }
    }

    private void hideDialog() {
        // Dismisses only while showing, so several failure paths can call it without harm.
        if (dialogWithTitle != null && dialogWithTitle.isShowing()) dialogWithTitle.dismiss();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String response = msg.getData().getString("Response");
                Log.e("Resonse:", "" + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // success must be exactly 1. Malformed JSON or a missing success or data key
                    // throws into the catch, which closes the dialog without any message.
                    if (jObj.getInt("success") == 1) {
                        JSONObject data = jObj.getJSONObject("data");
                        // Settings and switches are saved before the user info. The dialog is left
                        // open on this path because initUserInfo closes it after the Firebase
                        // write.
                        PrefData.saveProfileSettingsPref(LoginActivity.this, getAccountSettings(data.optJSONObject("settings")));
                        saveNotificationSwitches(data.optJSONObject("notifications"));
                        initUserInfo(getUserInfo(data));
                    } else {
                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), jObj.getString("msg"));
                        hideDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideDialog();
                }
            }
        }
    };

    /**
     * Copies the server's keys onto UserInfo, with their mixed case as given. optString returns ""
     * for an absent key, so missing fields become empty strings, not errors. MaritalStatus feeds
     * setMaterialStatus and LookingFor feeds setLookingForA.
     */
    private UserInfo getUserInfo(JSONObject data) {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(data.optString("id"));
        userInfo.setEmail(data.optString("email"));
        userInfo.setUsername(data.optString("username"));
        userInfo.setName(data.optString("name"));
        userInfo.setDob(data.optString("dob"));
        userInfo.setGender(data.optString("gender"));
        userInfo.setMaterialStatus(data.optString("MaritalStatus"));
        userInfo.setLookingForA(data.optString("LookingFor"));
        userInfo.setSelectCountry(data.optString("country"));
        userInfo.setCity(data.optString("city"));
        userInfo.setProfilePic(data.optString("image"));
        userInfo.setTo_find(data.optString("To_find"));
        userInfo.setHeight(data.optString("Height"));
        userInfo.setEyeColor(data.optString("EyeColor"));
        userInfo.setBodyType(data.optString("BodyType"));
        userInfo.setEthnicity(data.optString("Ethnicity"));
        userInfo.setSmoker(data.optString("Smoker"));
        userInfo.setDrinks(data.optString("drinks"));
        userInfo.setDrugs(data.optString("drugs"));
        userInfo.setCars(data.optString("cars"));
        userInfo.setChildrens(data.optString("childrens"));
        return userInfo;
    }

    /**
     * The keys are the ones saveSettings.php takes, as AccountPrivacyActivity sends them.
     */
    private AccountSettingModel getAccountSettings(JSONObject settings) {
        AccountSettingModel model = new AccountSettingModel();
        // When the response has no settings object, an empty one stands in, so every setting is
        // saved as "".
        if (settings == null) settings = new JSONObject();
        model.setProfilePicture(settings.optString("ProfilePicture"));
        model.setAge(settings.optString("Age"));
        model.setGenderType(settings.optString("GenderType"));
        model.setDob(settings.optString("dob"));
        model.setMaritalStatus(settings.optString("MaritalStatus"));
        // This key is spelled lokkingFor, unlike the LookingFor key read into the user info.
        model.setLokkingFor(settings.optString("lokkingFor"));
        model.setCountry(settings.optString("country"));
        model.setCity(settings.optString("city"));
        model.setTo_find(settings.optString("To_find"));
        model.setHeight(settings.optString("Height"));
        model.setEyeColor(settings.optString("EyeColor"));
        model.setBodyType(settings.optString("BodyType"));
        model.setEthnicity(settings.optString("Ethnicity"));
        model.setSmoker(settings.optString("Smoker"));
        model.setDrinks(settings.optString("drinks"));
        model.setDrugs(settings.optString("drugs"));
        return model;
    }

    /**
     * The keys are the ones NotificationOnOff.php takes, as NotificationDetailsActivity sends
     * them ("1" is on); a switch the server leaves out stays on.
     */
    private void saveNotificationSwitches(JSONObject notifications) {
        if (notifications == null) notifications = new JSONObject();
        // Only the exact string "0" turns a switch off; "1", "", a missing key or any other value
        // stores true. Example: {"status":"0","chatstatus":"1"} stores false for the general
        // switch and true for the other four.
        PrefData.setBooleanPrefs(this, "key_notification_status", !"0".equals(notifications.optString("status")));
        PrefData.setBooleanPrefs(this, "key_notification_status_publicChatPosts", !"0".equals(notifications.optString("publicpoststatus")));
        PrefData.setBooleanPrefs(this, "key_notification_status_publicChatComments", !"0".equals(notifications.optString("publiccommentstatus")));
        PrefData.setBooleanPrefs(this, "key_notification_status_events", !"0".equals(notifications.optString("eventstatus")));
        PrefData.setBooleanPrefs(this, "key_notification_status_privateChat", !"0".equals(notifications.optString("chatstatus")));
    }

    /**
     * Writes name, email and picture under Users/<userId> as SignupActivity2.initNewUserInfo
     * does, then saves the user in prefs and opens HomeActivity as a fresh task.
     */
    private void initUserInfo(final UserInfo userInfo) {
        // Only name, email and picture go to Firebase; the remaining UserInfo fields are kept in
        // the preferences only.
        UserInformation2 user = new UserInformation2();
        user.email = userInfo.getEmail();
        user.name = userInfo.getName();
        user.profilePicUrl = userInfo.getProfilePic();

        // setValue replaces everything stored at this user's node with these three fields.
        FirebaseDatabase.getInstance().getReference().child("Users/" + userInfo.getUserId()).setValue(user).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isComplete()) {
                    // HomeActivity opens only when saveUserInfoPref returns true.
                    if (PrefData.saveUserInfoPref(LoginActivity.this, userInfo)) {
                        hideDialog();
                        Intent mainIntent = new Intent(LoginActivity.this, HomeActivity.class);
                        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from
                        // HomeActivity cannot return to the login screen.
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainIntent);
                        overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
                        finish();
                    }
                }
            }
        });
    }

    private void LoginApi() throws Exception {
        // With no network, the request is not queued and no dialog is shown.
        if (!Utilities.isNetworkAvailable(LoginActivity.this)) {
            Toast.makeText(LoginActivity.this, R.string.please_check_your_internet_connection,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Shown before the request is queued; each listener below must close it on its own path.
        showDialog(getString(R.string.please_wait_str));
        StringRequest myReq = new StringRequest(Request.Method.POST,
                APIConstants.LOGIN_API_URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw body is sent to the Handler as message 1 under the key Response,
                        // which handleMessage reads back.
                        Bundle b = new Bundle();
                        Message msg = new Message();
                        msg.setTarget(handler);
                        msg.what = 1;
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
                        String message = "Unknown error";
                        // With no HTTP response, only timeouts and no-connection errors get their
                        // own text; any other cause keeps Unknown error.
                        if (networkResponse == null) {
                            if (volleyError.getClass().equals(TimeoutError.class)) {
                                message = "Request timeout";
                            } else if (volleyError.getClass().equals(NoConnectionError.class)) {
                                message = "Failed to connect server";
                            }
                        } else {
                            // The error body must be JSON with both a status and a message key. If
                            // either is missing, the JSONException leaves the text at Unknown
                            // error.
                            String result = new String(networkResponse.data);
                            try {
                                JSONObject response = new JSONObject(result);
                                String status = response.getString("status");
                                String error = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", error);

                                // Example: a 400 whose message is "Bad login" shows "Bad login
                                // Check your inputs". Status codes other than 404, 401, 400 and
                                // 500 keep Unknown error.
                                if (networkResponse.statusCode == 404) {
                                    message = "Resource not found";
                                } else if (networkResponse.statusCode == 401) {
                                    message = error + " Please login again";
                                } else if (networkResponse.statusCode == 400) {
                                    message = error + " Check your inputs";
                                } else if (networkResponse.statusCode == 500) {
                                    message = error + " Something is getting wrong";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.i("Error", message);
                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), message);
                        hideDialog();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Built when Volley prepares the body. Username and password are trimmed, and the
                // token is sent as it stands at that moment.
                Map<String, String> params = new HashMap<String, String>();
                params.put(APIConstants.PARAM_userid, strUserName.trim());
                params.put(APIConstants.PARAM_password, strPassword.trim());
                params.put(APIConstants.PARAM_token, strFirebaseToken);
                params.put(APIConstants.PARAM_deviceType, APIConstants.DeviceType);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(myReq, "LoginApi");
    }

    public void hideKeyboard(View view) {
        // Delegates to Utilities, with this activity as the context.
        Utilities.hideKeyboard(LoginActivity.this, view);
    }
}
