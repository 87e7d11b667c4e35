/*
 * Runnable that, when run, posts the user id and a status value to the last-login endpoint through
 * the application's shared Volley queue, after asking the controller to drop pending requests with
 * the same tag. On success it only logs the raw response. On failure it turns the Volley error
 * into a readable message: for timeouts or a missing connection when there is no response, and
 * otherwise from the HTTP status code plus the server's JSON message, and it logs that message.
 * Exceptions while queuing are caught and printed in run.
 */
package com.dorrilor.networks;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.utils.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateStatusThread implements Runnable {

    private Context context;
    /**
     * The empty defaults are always overwritten by the constructor, so a null argument reaches
     * getParams as null.
     */
    private String userId = "";
    private String status = "";

    public UpdateStatusThread(Context context, String userId, String status) {
        this.context = context;
        this.userId = userId;
        this.status = status;
    }

    @Override
    public void run() {
        try {
            UserLastLoginApi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void UserLastLoginApi() throws Exception {
        // When offline, the method returns before the cancel call below, so pending updates are
        // left in place.
        if (!Utilities.isNetworkAvailable(context)) return;

        // Cancels by the tag UserLastLogin, the same string used when queuing at the end of this
        // method; the two strings must stay identical for repeated runs to drop older pending
        // updates.
        AppController.getInstance().cancelPendingRequests("UserLastLogin");

        StringRequest req = new StringRequest(Request.Method.POST, APIConstants.UserLastLogin_API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Bundle data = new Bundle();
                        Message msg = new Message();
                        msg.what = 1;
                        Log.e("Last Logged Response:", "" + response);

                        data.putString("Response", response);
                        msg.setData(data);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", "" + error.toString());
                String errorString = "Unknown error";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null) {
                    // Compares exact classes rather than using instanceof, so subclasses of these
                    // error types fall through and keep Unknown error.
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorString = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorString = "Failed to connect server";
                    }
                } else {
                    // The body is decoded with the platform default charset and must be a JSON
                    // object with both status and message. A missing key or a non-JSON body throws
                    // JSONException, which leaves errorString as Unknown error even for a 404.
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        // This local status shadows the field of the same name; it holds the
                        // server's value, not the one that was sent.
                        String status = response.getString("status");
                        String message = response.getString("message");
                        Log.e("Error Status", status);
                        Log.e("Error Message", message);
                        if (networkResponse.statusCode == 404) {
                            errorString = "Resource not found";
                        } else if (networkResponse.statusCode == 401) {
                            // For example, a 401 whose message is Session expired yields Session
                            // expired Please login again; status codes other than 404, 401, 400
                            // and 500 keep Unknown error.
                            errorString = message + " Please login again";
                        } else if (networkResponse.statusCode == 400) {
                            errorString = message + " Check your inputs";
                        } else if (networkResponse.statusCode == 500) {
                            errorString = message + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errorString);
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Keys come from the CANCEL group in APIConstants, userid and status, so that
                // group's literals decide what this request sends.
                params.put(APIConstants.PARAM_CANCEL_userid, userId);
                params.put(APIConstants.PARAM_CANCEL_status, status);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(req, "UserLastLogin");
    }
}
