/*
 * Lets a user ask for a password reset by email. The submit listener checks the typed address and
 * stores it in strEmail, which getParams reads when Volley builds the POST body. A successful HTTP
 * reply is passed through a Handler message and parsed as JSON. When the server reports success,
 * the email goes back to the caller as the activity result and the screen closes. HTTP and network
 * failures are turned into snackbar text in the error listener. Both the handler and the error
 * listener dismiss the progress dialog that is shown before sending.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.DefaultRetryPolicy;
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
import com.dorrilor.networks.APIConstants;
import com.dorrilor.utils.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {

    /**
     * Written by the submit listener at click time and read later by getParams, so the body
     * carries the value from the most recent valid click.
     */
    private String strEmail;
    /**
     * Created once in onCreate. showDialog and hideDialog both skip their work when it is null, so
     * a failed creation never crashes a submit.
     */
    private Dialog dialogWithTitle;
    private Toolbar mToolbar;

    private EditText EdEmail;
    private Button BtnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));
        Utilities.LoadInterstitialAd(this);

        // The dialog must exist before the first submit, because showDialog quietly does nothing
        // while it is null.
        dialogWithTitle = Utilities.getDialogWithTitle(this);
        // The toolbar and the widgets are wrapped in separate try blocks. A toolbar failure is
        // then only logged, and the email field and submit listener are still wired up.
        try {
            setToolbar();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            setWidgets();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Plays the exit animation after finishing. The success path in the handler also closes
        // the screen through this method, so it gets the same transition.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception {
        mToolbar = findViewById(R.id.toolbar);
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
        // Posting with a zero delay queues the measurement until after the current layout pass,
        // when getWidth returns real sizes instead of zero.
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                int maxTitleWidth = mToolbar.getWidth();
                int actualTitleWidth = mToolbarCustomTitle.getWidth();
                // The title is resized only when it is narrower than the toolbar.
                if (maxTitleWidth - actualTitleWidth > 0) {
                    // Example: toolbar 1000 and title 900 give a gap of 100, so width = 1000 - 200
                    // = 800. With a title of 600 the gap is 400, so width = 200.
                    int width = maxTitleWidth - ((maxTitleWidth - actualTitleWidth) * 2);
                    mToolbarCustomTitle.setMinimumWidth(width);
                    ViewGroup.LayoutParams layoutParams = mToolbarCustomTitle.getLayoutParams();
                    layoutParams.width = width;
                }
            }
        }, 0);
    }

    private void setWidgets() throws Exception {

        EdEmail = findViewById(R.id.EdEmail);
        BtnSubmit = findViewById(R.id.BtnSubmit);

        setListeners();
    }

    private void setListeners() throws Exception {

        BtnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The field is read on each click rather than cached, so any edit made before
                // pressing submit is used.
                strEmail = EdEmail.getText().toString();

                // The empty check runs before the format check, so a blank field gets the "fill
                // all fields" message and not the invalid-email one.
                if (strEmail.length() == 0) {
                    Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout),
                            getString(R.string.please_fill_all_the_fields));
                } else if (!Utilities.isEmailValid(strEmail)) {
                    Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout),
                            getString(R.string.please_enter_the_valid_email_address));
                } else {
                    try {
                        ForgotPasswordApi();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showDialog(String msg) {
        if (dialogWithTitle != null) {
            // The dialog layout must contain TxtTitle, because the message is written into it
            // before the dialog is shown.
            TextView txtTitle = dialogWithTitle.findViewById(R.id.TxtTitle);
            txtTitle.setText(msg);
            dialogWithTitle.show();
        }
    }

    private void hideDialog() {
        if (dialogWithTitle != null && dialogWithTitle.isShowing()) {
            dialogWithTitle.dismiss();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1 is the only code that onResponse sends. Any other message is ignored and leaves
            // the dialog open.
            if (msg.what == 1) {
                String response = msg.getData().getString("Response");
                Log.e("Resonse:", "" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // If "success" is missing or not a number, getInt throws. The catch below then
                    // shows "Unknown error".
                    int success = object.getInt("success");
                    if (success == 1) {
                        Toast.makeText(getApplicationContext(), getString(R.string.password_has_been_send_please_check), Toast.LENGTH_LONG).show();
                        Intent mIntent = new Intent();
                        // Hands the entered email to the starting activity along with RESULT_OK
                        // before closing.
                        mIntent.putExtra("email", EdEmail.getText().toString());
                        setResult(RESULT_OK, mIntent);
                        onBackPressed();
                    } else {
                        // On failure the server's message is expected under "data"; if it is
                        // absent, the exception path shows a generic error.
                        String error = object.getString("data");
                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout),
                                error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout),
                            "Unknown error");
                } finally {
                    // Runs whether parsing succeeds or throws, so the progress dialog never
                    // outlives the reply.
                    hideDialog();
                }
            }
        }
    };

    private void ForgotPasswordApi() throws Exception {
        // When offline, only a toast is shown. No dialog is opened and no request is queued.
        if (!Utilities.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
        } else {
            showDialog(getString(R.string.please_wait_str));
            StringRequest mStringRequest = new StringRequest(Request.Method.POST,
                    APIConstants.FORGOTPASSWORD_API_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Bundle bundle = new Bundle();
                            // The reply is wrapped in a Bundle under "Response", the key that
                            // handleMessage reads back.
                            Message message = new Message();
                            message.setTarget(handler);
                            message.what = 1;
                            Log.e("Response:", "" + response);
                            bundle.putString("Response", response);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VolleyError", "" + error.toString());
                    NetworkResponse response = error.networkResponse;
                    String errorMsg = "Unknown error";
                    // A null networkResponse means no HTTP reply arrived. The class comparison is
                    // exact, so subclasses of these errors keep "Unknown error".
                    if (response == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            errorMsg = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            errorMsg = "Failed to connect server";
                        }
                    } else {
                        // The body is decoded with the platform default charset.
                        String result = new String(response.data);
                        try {
                            // Both "status" and "message" are required. If either is missing, the
                            // JSONException leaves errorMsg as "Unknown error", even for a 404.
                            JSONObject error_response = new JSONObject(result);
                            String status = error_response.getString("status");
                            String message = error_response.getString("message");

                            Log.e("Error Status", status);
                            Log.e("Error Message", message);

                            // Example: a 400 reply with message "Invalid email" gives "Invalid
                            // email Check your inputs". Status codes not listed here keep "Unknown
                            // error".
                            if (response.statusCode == 404) {
                                errorMsg = "Resource not found";
                            } else if (response.statusCode == 401) {
                                errorMsg = message + " Please login again";
                            } else if (response.statusCode == 400) {
                                errorMsg = message + " Check your inputs";
                            } else if (response.statusCode == 500) {
                                errorMsg = message + " Something is getting wrong";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("Error", errorMsg);
                    error.printStackTrace();
                    Utilities.showSnackBar((CoordinatorLayout)
                                    findViewById(R.id.coordinatorLayout),
                            errorMsg);
                    // The dialog is hidden only after the snackbar is shown, on every error path.
                    hideDialog();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> param = new HashMap<String, String>();
                    // The request sends one form field, "email", built from the value captured at
                    // the last valid click.
                    param.put("email", strEmail);
                    return param;
                }
            };
            // Each attempt may take up to 30000 ms. Retries and backoff use Volley's default count
            // and multiplier.
            mStringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The tag is passed with the request so the shared queue owned by AppController can
            // refer to it by name.
            AppController.getInstance().addToRequestQueue(mStringRequest,
                    "ForgotPasswordApi");
        }
    }

    /**
     * Takes the View whose keyboard should be hidden and passes it, with this activity, to the
     * shared utility.
     */
    public void hideKeyboard(View v) {
        Utilities.hideKeyboard(this, v);
    }
}
