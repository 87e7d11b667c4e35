/*
 * Lets the user view and change five notification settings: a master switch plus four categories.
 * On each resume the stored boolean preferences are pushed onto the switches, whose listeners keep
 * the matching flag fields in step; the master switch also pushes its state onto every category
 * switch. Save posts the flags as "1" or "0", with the user id, through Volley. A successful reply
 * is passed through a Handler message, which closes the screen and only then writes the flags back
 * to preferences. HTTP and connection errors become a snackbar text instead.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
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
import com.kyleduo.switchbutton.SwitchButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDetailsActivity extends AppCompatActivity
{
    /**
     * Both showDialog and hideDialog check this for null first, so they do nothing while it is
     * unset.
     */
    private Dialog dialogWithTitle;
    private UserInfo userInfo;
    private Toolbar mToolbar;
    private SwitchButton sbAll, sbPublicChatPosts, sbPublicChatComments, sbEventsPost, sbPrivateChat;
    /**
     * These flags mirror the switches. The listeners write them, getNotificationPrefs restores
     * them, getParams sends them and updateNotifciationPrefs stores them.
     */
    private boolean notiAll, notiPublicPosts, notiPublicComments, notiEvents, notiPrivateChat;
    Button notiSave;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_details);

        setToolbar();

        //Start Ad
        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));
        Utilities.LoadInterstitialAd(this);

        // Supplies the userid sent in getParams, so it is loaded before Save can be pressed.
        userInfo = PrefData.getSaveUserInfoPref(this);

        //INITIALIZE NOTIFICATION BUTTON
        sbAll = (SwitchButton) findViewById(R.id.SBAll);
        sbPublicChatPosts = (SwitchButton) findViewById(R.id.SBPublicChatPost);
        sbPublicChatComments = (SwitchButton) findViewById(R.id.SBPublicChatComments);
        sbEventsPost = (SwitchButton) findViewById(R.id.SBEventPosts);
        sbPrivateChat = (SwitchButton) findViewById(R.id.SBPrivateChat);
        notiSave = (Button) findViewById(R.id.btnNotiSave);

        // Listeners are attached here, before onResume restores the stored states, so the restore
        // in getNotificationPrefs also passes through them.
        setupListeners();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume resets the switches to the stored values, discarding toggles
        // that were never saved.
        getNotificationPrefs();
    }

    private void setToolbar()
    {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        final TextView mToolbarCustomTitle = (TextView) findViewById(R.id.toolbar_title);

        // Resize the custom title once the toolbar has been laid out
        final Runnable correctToolbar = new Runnable()
        {
            public void run()
            {
                // The new width is 2 × title width − toolbar width. For example, a 1000 px toolbar
                // and a 600 px title give diff 400 and width 200.
                int t_width = mToolbar.getWidth();
                int c_width = mToolbarCustomTitle.getWidth();

                int diff = t_width - c_width;
                if (diff > 0) {
                    int margin = t_width - diff*2;
                    mToolbarCustomTitle.setMinimumWidth(margin);
                    mToolbarCustomTitle.getLayoutParams().width = margin;
                }
            }
        };

        // Deferred to a later main-thread message so both widths are read after layout instead of
        // as zero.
        mToolbar.postDelayed(correctToolbar, 0);

    }

    private void setupListeners() {
        // The master switch pushes its state onto every category switch. The category flags change
        // only through their own listeners, so they follow here only if setChecked reports the
        // change to those listeners.
        sbAll.setOnCheckedChangeListener((b, check)->{
            if (check) {
                notiAll = true;
                turnonAll();
            }
            else{
                turnoffAll();
                notiAll = false;
            }
        });
        // Each category listener just copies the switch state into its flag; nothing is sent until
        // Save is pressed.
        sbPublicChatPosts.setOnCheckedChangeListener((b, check)->{
            if(check) {
                notiPublicPosts = true;
            } else {
                notiPublicPosts = false;
            }
        });
        sbPublicChatComments.setOnCheckedChangeListener((b, check)->{
            if(check) {
                notiPublicComments = true;
            } else {
                notiPublicComments = false;
            }
        });
        sbEventsPost.setOnCheckedChangeListener((b, check)->{
            if(check) {
                notiEvents = true;
            } else {
                notiEvents = false;
            }
        });
        sbPrivateChat.setOnCheckedChangeListener((b, check)->{
            if(check) {
                notiPrivateChat = true;
            } else {
                notiPrivateChat = false;
            }
        });
        notiSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateNotificationStatusApi();
            }
        });
    }

    private void updateNotificationStatusApi() {
        // Without a network only a toast appears; no request or dialog is started.
        if (!Utilities.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        showDialog(getString(R.string.please_wait_str));

        StringRequest postRequest = new StringRequest(Request.Method.POST, APIConstants.CHANGE_NOTIFICATION_STATUS_API_URL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // The body is not parsed here. It is forwarded to handler as a message
                        // with what = 1 and key "Response", where parsing, closing the screen and
                        // saving happen.
                        Bundle data = new Bundle();
                        Message message = new Message();
                        message.setTarget(handler);
                        message.what = 1;
                        data.putString("Response", response);
                        message.setData(data);
                        handler.sendMessage(message);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.e("VolleyError", "" + error.toString());
                        NetworkResponse networkResponse = error.networkResponse;
                        String message = "Unknown error";
                        // Without a network response, the text depends on the exact error class
                        // (equals, not instanceof), so any other class keeps "Unknown error".
                        if (networkResponse == null)
                        {
                            if (error.getClass().equals(TimeoutError.class))
                            {
                                message = "Request timeout";
                            }
                            else if (error.getClass().equals(NoConnectionError.class))
                            {
                                message = "Failed to connect server";
                            }
                        }
                        else
                        {
                            // The error body has to be JSON with both "status" and "message";
                            // otherwise the JSONException is printed and the text stays "Unknown
                            // error". For example, a 401 with message "Session expired" becomes
                            // "Session expired Please login again". Codes other than 400, 401, 404
                            // and 500 keep "Unknown error".
                            String result = new String(networkResponse.data);
                            try
                            {
                                JSONObject response = new JSONObject(result);
                                String status = response.getString("status");
                                String msg = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", msg);

                                if (networkResponse.statusCode == 404)
                                {
                                    message = "Resource not found";
                                }
                                else if (networkResponse.statusCode == 401)
                                {
                                    message = msg + " Please login again";
                                }
                                else if (networkResponse.statusCode == 400)
                                {
                                    message = msg + " Check your inputs";
                                }
                                else if (networkResponse.statusCode == 500)
                                {
                                    message = msg + " Something is getting wrong";
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        Log.i("Error", message);
                        error.printStackTrace();

                        // Every error path ends by showing the text in the layout's
                        // coordinatorLayout and closing the dialog.
                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), message);
                        hideDialog();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls this when it builds the POST body, so the flags are read at send
                // time, not when the request was created.
                Map<String, String> params = new HashMap<>();
                params.put("userid", userInfo.getUserId());
                params.put("status", boolTOInt(notiAll));
                params.put("publicpoststatus", boolTOInt(notiPublicPosts));
                params.put("publiccommentstatus", boolTOInt(notiPublicComments));
                params.put("eventstatus", boolTOInt(notiEvents));
                params.put("chatstatus", boolTOInt(notiPrivateChat));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest, "updateNotificationStatusApi");
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

            // Hiding first covers every outcome of the success path.
            hideDialog();
            Bundle bundle = null;
            if (msg.what == 1)
            {
                bundle = msg.getData();
                String response = bundle.getString("Response");
                String status = bundle.getString("status");
                Log.e("Resonse:", "" + response);
                try
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        // The body has to hold an integer "success". A value of 1 closes the
                        // screen and then stores the flags; any other value shows the server's
                        // "msg" text. A body that fails to parse or lacks these keys is only
                        // printed, leaving the screen open and the preferences unchanged.
                        int success = jsonObject.getInt("success");
                        if (success == 1)
                        {
                            onBackPressed();
                            // Preferences are written only after the server accepts the change. A
                            // failed save therefore leaves the stored values, and so the switches
                            // restored on resume, as they were.
                            updateNotifciationPrefs();
                        }
                        else
                        {
                            String errorm = jsonObject.getString("msg");

                            Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), errorm);

                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                catch (Throwable t)
                {
                    throw t;
                }
            }
        }
    };

    private void showDialog(String strTitle)
    {
        if (dialogWithTitle != null)
        {
            TextView tvTitle = (TextView) dialogWithTitle.findViewById(R.id.TxtTitle);
            tvTitle.setText(strTitle);
            dialogWithTitle.show();
        }
    }

    private void hideDialog()
    {
        if (dialogWithTitle != null && dialogWithTitle.isShowing())
        {
            dialogWithTitle.dismiss();
        }
    }

    /**
     * Maps true to "1" and false to "0", the form the API parameters take.
     */
    private String boolTOInt(boolean b) {
        String str = "0";
        if(b)
            str = "1";
        return str;
    }

    private void updateNotifciationPrefs() {
        // These key strings have to match the ones read in getNotificationPrefs, or a saved state
        // would not come back on resume.
        PrefData.setBooleanPrefs(this, "key_notification_status", notiAll);
        PrefData.setBooleanPrefs(this, "key_notification_status_publicChatPosts", notiPublicPosts);
        PrefData.setBooleanPrefs(this, "key_notification_status_publicChatComments", notiPublicComments);
        PrefData.setBooleanPrefs(this, "key_notification_status_events", notiEvents);
        PrefData.setBooleanPrefs(this, "key_notification_status_privateChat", notiPrivateChat);
    }

    private void getNotificationPrefs () {
        // Each key defaults to false when nothing is stored. sbAll is restored first, so any
        // cascade its listener triggers on the category switches is overwritten by the
        // per-category values restored below.
        notiAll = PrefData.getBooleanPrefs(this, "key_notification_status", false);
        if(notiAll) {
            sbAll.setChecked(true);
        } else {
            sbAll.setChecked(false);
        }
        notiPublicPosts = PrefData.getBooleanPrefs(this, "key_notification_status_publicChatPosts", false);
        if(notiPublicPosts) {
            sbPublicChatPosts.setChecked(true);
        } else {
            sbPublicChatPosts.setChecked(false);
        }
        notiPublicComments = PrefData.getBooleanPrefs(this, "key_notification_status_publicChatComments", false);
        if(notiPublicComments) {
            sbPublicChatComments.setChecked(true);
        } else {
            sbPublicChatComments.setChecked(false);
        }
        notiEvents = PrefData.getBooleanPrefs(this, "key_notification_status_events", false);
        if(notiEvents) {
            sbEventsPost.setChecked(true);
        } else {
            sbEventsPost.setChecked(false);
        }
        notiPrivateChat = PrefData.getBooleanPrefs(this, "key_notification_status_privateChat", false);
        if(notiPrivateChat) {
            sbPrivateChat.setChecked(true);
        } else {
            sbPrivateChat.setChecked(false);
        }


    }

    private void turnoffAll() {
        sbAll.setChecked(false);
        sbPrivateChat.setChecked(false);
        sbEventsPost.setChecked(false);
        sbPublicChatComments.setChecked(false);
        sbPublicChatPosts.setChecked(false);
    }

    private void turnonAll() {
        sbAll.setChecked(true);
        sbPrivateChat.setChecked(true);
        sbEventsPost.setChecked(true);
        sbPublicChatComments.setChecked(true);
        sbPublicChatPosts.setChecked(true);
    }
}
