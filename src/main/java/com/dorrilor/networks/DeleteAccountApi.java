/*
 * Runs account deletion as a chain. showDeleteAccountAlert asks for confirmation; DeleteAccount
 * then checks connectivity, shows the shared wait dialog and posts a Volley request. The response
 * is routed through handler for parsing, while failures are turned into messages in the error
 * listener. The single dialogWithTitle and the userId are built in the constructor and shared by
 * every call; the dialog is shown before the request and hidden on both the success and failure
 * paths.
 */
package com.dorrilor.networks;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrilor.R;
import com.dorrilor.activities.LoginActivity;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.database.PrefData;
import com.dorrilor.services.FirebaseChatUtils;
import com.dorrilor.utils.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes the logged-in user's account for the Settings screen, the way HomeActivity logs out: a
 * confirmation, the delete-account request, and on success presence set to offline, the
 * preferences cleared and LoginActivity as a fresh task. The screen's layout must hold
 * R.id.coordinatorLayout for the failure snackbar.
 */
public class DeleteAccountApi {
    private final AppCompatActivity activity;
    private final String userId;
    private final Dialog dialogWithTitle;

    public DeleteAccountApi(AppCompatActivity activity) {
        this.activity = activity;
        // The id is read once here, so a later change to the stored user is not seen by requests
        // from this instance.
        this.userId = PrefData.getSaveUserInfoPref(activity).getUserId();
        this.dialogWithTitle = Utilities.getDialogWithTitle(activity);
    }

    public void showDeleteAccountAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(R.string.accounts_delete_account_title);
        alertDialog.setMessage(R.string.accounts_delete_account_message);
        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Any exception thrown while starting the request is only printed, so the user
                    // gets no message for it.
                    DeleteAccount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A null listener means No just closes the dialog, with no further action.
        alertDialog.setNegativeButton(R.string.no, null);
        alertDialog.show();
    }

    private void showDialog(String message) {
        ((TextView) dialogWithTitle.findViewById(R.id.TxtTitle)).setText(message);
        dialogWithTitle.show();
    }

    private void hideDialog() {
        // The isShowing check lets both outcome paths call this without dismissing a dialog that
        // is already closed.
        if (dialogWithTitle.isShowing()) dialogWithTitle.dismiss();
    }

    private void showSnackBar(String message) {
        Utilities.showSnackBar((CoordinatorLayout) activity.findViewById(R.id.coordinatorLayout), message);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * handleMessage runs from that thread's queue after onResponse has returned.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only messages with what set to 1, as sent from onResponse, are handled; any other
            // code is ignored.
            if (msg.what == 1) {
                String response = msg.getData().getString("Response");
                Log.e("Response:", "" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any success value other than 1 shows the server's msg text. A reply that is
                    // not JSON, or that lacks these keys, throws and shows Unknown error instead.
                    if (jsonObject.getInt("success") == 1) {
                        FirebaseChatUtils.updateUserStatus(activity, false);
                        PrefData.clearWholePreference(activity);
                        Intent intentLogin = new Intent(activity, LoginActivity.class);
                        // NEW_TASK with CLEAR_TASK removes the existing screens from the task, so
                        // Back from the login screen cannot return to them.
                        intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intentLogin);
                        activity.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                        activity.finish();
                    } else {
                        showSnackBar(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showSnackBar("Unknown error");
                } finally {
                    // This runs on every outcome, including the success path after finish, so the
                    // wait dialog never stays open.
                    hideDialog();
                }
            }
        }
    };

    private void DeleteAccount() throws Exception {
        if (!Utilities.isNetworkAvailable(activity)) {
            Toast.makeText(activity, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            // Returning before showDialog means no wait dialog is left open when the device is
            // offline.
            return;
        }
        showDialog(activity.getString(R.string.please_wait_str));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, APIConstants.DELETE_ACCOUNT_API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Bundle dataBundle = new Bundle();
                        Message msg = new Message();
                        msg.setTarget(handler);
                        msg.what = 1;
                        dataBundle.putString("Response", response);
                        msg.setData(dataBundle);
                        handler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", "" + error.toString());
                NetworkResponse networkResponse = error.networkResponse;
                String errorMessage = "Unknown error";
                if (networkResponse == null) {
                    // These are exact class checks: a subclass of TimeoutError or
                    // NoConnectionError would not match and would keep Unknown error.
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMessage = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMessage = "Failed to connect server";
                    }
                } else {
                    try {
                        // Every status-code branch needs the body to parse and contain message.
                        // For example, a 401 with body {"message":"Token expired"} gives Token
                        // expired Please login again, but a 404 with an HTML body throws and stays
                        // Unknown error.
                        JSONObject response = new JSONObject(new String(networkResponse.data));
                        String message = response.getString("message");
                        // Codes other than 404, 401, 400 and 500 keep Unknown error even when
                        // message is present.
                        if (networkResponse.statusCode == 404) {
                            errorMessage = "Resource not found";
                        } else if (networkResponse.statusCode == 401) {
                            errorMessage = message + " Please login again";
                        } else if (networkResponse.statusCode == 400) {
                            errorMessage = message + " Check your inputs";
                        } else if (networkResponse.statusCode == 500) {
                            errorMessage = message + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                showSnackBar(errorMessage);
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The only form field sent is the user id captured at construction.
                params.put(APIConstants.PARAM_UserId, userId);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "DeleteAccountApi");
    }
}
