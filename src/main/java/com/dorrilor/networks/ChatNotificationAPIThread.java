/*
 * Runnable that, when run, queues a POST to the chat notification endpoint on the application's
 * shared Volley queue, carrying the other user's id, a title, a description, the room id and the
 * sender's id. It returns without queuing when no network is available. Any exception thrown while
 * building or queuing the request is caught and printed in run, so the calling thread carries on.
 * The server's reply and any error are only logged.
 */
package com.dorrilor.networks;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.utils.Utilities;

import java.util.HashMap;
import java.util.Map;

public class ChatNotificationAPIThread implements Runnable {

    private Context context;
    private String otherUserId, title, desc, userId, roomId;

    /**
     * Arguments come in the order otherUserId, title, desc, roomId, userId, so callers must pass
     * roomId before userId.
     */
    public ChatNotificationAPIThread(Context context, String otherUserId, String title, String desc, String roomId, String userId) {
        this.context = context;
        this.otherUserId = otherUserId;
        this.title = title;
        this.desc = desc;
        this.roomId = roomId;
        this.userId = userId;
    }

    @Override
    public void run() {
        try {
            chatNotificationApi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void chatNotificationApi() throws Exception {
        // Offline means no request and no log entry: the notification is silently dropped, not
        // retried.
        if (!Utilities.isNetworkAvailable(context)) return;

        StringRequest req = new StringRequest(Request.Method.POST, APIConstants.CHAT_NOTIFICATION_API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response != null) {
                            Log.e("Chat Message Response:", "Success" + response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", "" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the POST body, so the field values are read at
                // send time; each of the five entries maps to one chat notification key.
                Map<String, String> params = new HashMap<>();
                params.put(APIConstants.PARAM_CHAT_NOTIFICATION_otherId, otherUserId);
                params.put(APIConstants.PARAM_CHAT_NOTIFICATION_title, title);
                params.put(APIConstants.PARAM_CHAT_NOTIFICATION_description, desc);
                params.put(APIConstants.PARAM_CHAT_NOTIFICATION_userid, userId);
                params.put(APIConstants.PARAM_CHAT_NOTIFICATION_roomid, roomId);
                return params;
            }
        };

        // Queued under the tag chatNotificationApi; this class cancels no earlier requests, so
        // each run sends its own notification.
        AppController.getInstance().addToRequestQueue(req, "chatNotificationApi");
    }
}
