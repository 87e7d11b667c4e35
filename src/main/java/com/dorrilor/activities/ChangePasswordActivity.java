/*
 * Lets the stored user change their password and reports the result in a snackbar. A click reads
 * the three fields and checks that none is empty and that new and confirm match before calling
 * changeApi. changeApi POSTs user id, old and new password through the shared Volley queue. It
 * passes a success body to the Handler as a what=1 Message under the key "Response". The Handler
 * parses "success" and "msg" from that body, and the error listener turns failures into text. The
 * wait dialog opened before sending is closed in the Handler's finally block or at the end of the
 * error listener.
 */
package com.dorrilor.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.dorrilor.utils.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private EditText EdOldPassword,EdNewPassword,EdConfirmNewPassword;
    private Button BtnSubmit;
    /**
     * Written by each submit click and read later by getParams when Volley builds the request
     * body, so they carry the most recent click's values.
     */
    private String strOldPassword,strNewPassword,strConfirmPassword;
    private UserInfo userInfo;
    /**
     * Built once in onCreate and reused for every request; its TxtTitle view holds the wait
     * message.
     */
    private Dialog dialogWithTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initializeAds();
        initializeInterstitialAdObject();
        dialogWithTitle = Utilities.getDialogWithTitle(ChangePasswordActivity.this);
        userInfo= PrefData.getSaveUserInfoPref(ChangePasswordActivity.this);
        // Toolbar and widget setup sit in separate try blocks, so a failure building the toolbar
        // still leaves the form and submit listener wired.
        try {
            setToolbar();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            setWidgets();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        Utilities.loadBannerAds(this);
    }

    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception
    {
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
        final TextView mToolbarCustomTitle=(TextView) findViewById(R.id.toolbar_title);
        // Posting to the toolbar's queue runs this after layout, so getWidth returns measured
        // widths rather than zero.
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                int toolbarWidth = mToolbar.getWidth();
                int titleWidth = mToolbarCustomTitle.getWidth();
                // The title is resized to the toolbar width minus twice the gap, e.g. toolbar 1000
                // and title 700 give diff 300 and a width of 400; nothing changes when the title
                // is at least as wide as the toolbar.
                int diff = toolbarWidth - titleWidth;
                if(diff > 0){
                    mToolbarCustomTitle.setMinimumWidth(toolbarWidth - diff * 2);
                    mToolbarCustomTitle.getLayoutParams().width=toolbarWidth - diff * 2;
                }
            }
        }, 0);
    }
    private void setWidgets() throws Exception
    {
        EdOldPassword=(EditText)findViewById(R.id.EdOldPassword);
        EdNewPassword=(EditText)findViewById(R.id.EdNewPassword);
        EdConfirmNewPassword=(EditText)findViewById(R.id.EdConfirmNewPassword);
        BtnSubmit=(Button)findViewById(R.id.BtnSubmit);
        setListeners();
    }
    private void setListeners() throws Exception
    {
        BtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strOldPassword=EdOldPassword.getText().toString();
                strNewPassword=EdNewPassword.getText().toString();
                strConfirmPassword=EdConfirmNewPassword.getText().toString();
                // The empty check comes first, so three blank fields show the fill-all message,
                // not a mismatch.
                if(strOldPassword.length()!=0&&strNewPassword.length()!=0&&strConfirmPassword.length()!=0)
                {
                    // The comparison is exact, with no trimming or case folding: "abc " and "abc"
                    // count as different.
                    if (!strNewPassword.equals(strConfirmPassword))
                    {
                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout),getString(R.string.new_password_does_not_match));
                    }
                    else
                        {
                        try {
                            changeApi();
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout),getString(R.string.please_fill_all_the_fields));
                }
            }
        });
    }
    public void hideKeyboard(View view) {
        Utilities.hideKeyboard(this, view);
    }
    private void initializeAds() {
        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));
    }
    /**
     * Load the interstitial ad
     */
    private void initializeInterstitialAdObject() {
        Utilities.LoadInterstitialAd(this);
    }
    /**
     * Does nothing if the dialog could not be created, so a missing dialog never stops the
     * request.
     */
    private void showDialog(String message) {
        if (dialogWithTitle != null) {
            ((TextView)dialogWithTitle.findViewById(R.id.TxtTitle)).setText(message);
            dialogWithTitle.show();
        }
    }
    /**
     * Dismisses only a showing dialog, so calling it twice after one request is harmless.
     */
    private void hideDialog() {
        if (dialogWithTitle != null && dialogWithTitle.isShowing())
            dialogWithTitle.dismiss();
    }
    private void changeApi() throws Exception
    {
        // Returns before showDialog, so no wait dialog is left open when offline.
        if (!Utilities.isNetworkAvailable(ChangePasswordActivity.this))
        {
            Toast.makeText(ChangePasswordActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        showDialog(getString(R.string.please_wait_str));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, APIConstants.CHANGEPASSWORD_API_URL, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                // The raw body is copied into a Bundle so the Handler gets it as a plain string
                // under "Response".
                Bundle bundle = new Bundle();
                Message msg = new Message();
                msg.setTarget(handler);
                msg.what = 1;
                Log.e("Response:", "" + response);
                bundle.putString("Response", response);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", "" + error.toString());
                NetworkResponse response = error.networkResponse;
                // Stays "Unknown error" when no response exists and the error is neither a timeout
                // nor a connection failure.
                String message = "Unknown error";
                if (response == null) {
                    // Uses exact class equality, so only these two error classes themselves match,
                    // not their subclasses.
                    if (error.getClass().equals(TimeoutError.class)) {
                        message = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        message = "Failed to connect server";
                    }
                } else {
                    String result = new String(response.data);
                    try {
                        // Both "status" and "message" must be present. If either is missing, the
                        // JSONException skips the status-code mapping and the text stays "Unknown
                        // error", even for a 404.
                        JSONObject responseObj = new JSONObject(result);

                        String status = responseObj.getString("status");
                        String errMessage = responseObj.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", errMessage);

                        // Server text is combined with a hint, e.g. a 401 whose message is "Token
                        // expired" shows "Token expired Please login again"; codes other than
                        // these four keep "Unknown error".
                        if (response.statusCode == 404) {
                            message = "Resource not found";
                        } else if (response.statusCode == 401) {
                            message = errMessage + " Please login again";
                        } else if (response.statusCode == 400) {
                            message = errMessage + " Check your inputs";
                        } else if (response.statusCode == 500) {
                            message = errMessage + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", message);
                error.printStackTrace();
                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout),message);
                // This is the only place the dialog is closed on failure; the Handler is never
                // reached for errors.
                hideDialog();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                // userInfo is read from preferences in onCreate and is dereferenced here without a
                // null check.
                Map<String, String> params = new HashMap<>();
                params.put("userid",userInfo.getUserId());
                params.put("OldPassword",strOldPassword);
                params.put("NewPassword",strNewPassword);
                return params;
            }
        };
        // The "changeApi" tag labels this request in the shared queue.
        AppController.getInstance().addToRequestQueue(stringRequest, "changeApi");
    }

    /**
     * Created as a field initializer, so it binds to the looper of the thread constructing the
     * activity.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String responseResult;
            int success;
            String message;
            // Messages with any other what value are ignored, and the wait dialog then stays open.
            if (msg.what == 1) {
                responseResult = msg.getData().getString("Response");
                Log.e("Resonse:", "" + responseResult);
                try {
                    JSONObject jsonObject = new JSONObject(responseResult);
                    success = jsonObject.getInt("success");
                    // On success the three fields are cleared only when "msg" is present; a null
                    // or absent "msg" leaves the form and shows nothing.
                    if (success==1) {
                        if(!jsonObject.isNull("msg")) {
                            message = jsonObject.getString("msg");
                            Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout),message);
                            EdOldPassword.setText("");
                            EdNewPassword.setText("");
                            EdConfirmNewPassword.setText("");
                        }
                    }
                    else {
                        if(!jsonObject.isNull("msg")) {
                            message = jsonObject.getString("msg");
                            Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout),message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    hideDialog();
                }
            }
            }
    };
}
