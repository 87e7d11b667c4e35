/*
 * Shows the signed-in user's incoming friend requests in a RecyclerView and lets the user open,
 * accept or delete each one. The list comes either as a serializable list in the launching intent
 * or from a POST keyed by the saved user id. Volley callbacks pass each server reply to a Handler
 * as a Message: code 1 rebuilds the shared list and refreshes the adapter. Code 2 handles an
 * accept or delete reply, starts a background thread and then reloads the list. Pull to refresh
 * and a local broadcast, registered only between onResume and onPause, also reload the list; on
 * back, the caller learns whether any accept or delete succeeded.
 */
package com.dorrilor.activities.drawerActivities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.MobileAds;
import com.dorrilor.R;
import com.dorrilor.activities.HomeActivity;
import com.dorrilor.activities.MemberDetailActivity;
import com.dorrilor.adapters.FriendRequestsListAdapter;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.backgroundThreads.AddFriendFirebaseThread;
import com.dorrilor.backgroundThreads.UpdateNotificationStatus;
import com.dorrilor.database.PrefData;
import com.dorrilor.models.FriendsModel;
import com.dorrilor.models.UserInfo;
import com.dorrilor.networks.APIConstants;
import com.dorrilor.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequestsActivity extends AppCompatActivity {

    /**
     * Intent key for the initial list; the same literal is also used at the item click to pass a
     * single model to the detail screen.
     */
    public static final String EXTRA_INTENT_VALUE = "extra_intent_value";
    /**
     * Result key under which onBackPressed returns isAPIHitted to the calling activity.
     */
    public static final String EXTRA_INTENT_VALUE_API = "extra_intent_value_api";
    /**
     * Key looked up inside the "bundle" extra; its value is handed to UpdateNotificationStatus
     * when present.
     */
    public static final String INTENT_NOTIF_KEY = "intent_notif_key";
    private Toolbar mToolbar;
    private UserInfo userInfo = null;

    /**
     * Becomes true after the first accept or delete reply with success 1 and is never reset, so
     * the caller sees true if any such call succeeded during this visit.
     */
    private Boolean isAPIHitted = false;

    private Dialog dialogWithTitle;

    private FriendsModel friendsModel;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The adapter is given this same instance in setData, so the handler clears and refills it in
     * place and then calls notifyDataSetChanged.
     */
    private List<FriendsModel> mListRequests = null;
    /**
     * True only when no list arrived in the intent; setData uses it to trigger one initial server
     * load and then clears it.
     */
    private Boolean isListNull = false;

    private FriendRequestsListAdapter friendRequestsListAdapter;

    /**
     * Shown when the list is empty after a load, hidden otherwise.
     */
    private TextView TxtNoMoreFriendRequests;

    /**
     * Created during activity construction, so this no-argument Handler is bound to that thread's
     * looper and all list and view updates below run there.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message msg) {
            // Code 1 comes from FriendsListApi and code 2 from AcceptDeleteFriendRequestApi.
            switch (msg.what) {
                case 1:
                    Bundle b = msg.getData();
                    String response = b.getString("Response");
                    Log.e("Resonse:", "" + response);
                    try {
                        // Parsing happens before the list is cleared, so a reply that is not valid
                        // JSON throws here and the previous entries stay on screen.
                        JSONObject jsonObject = new JSONObject(response);
                        if (mListRequests == null) {
                            mListRequests = new ArrayList<>();
                        } else {
                            mListRequests.clear();
                        }

                        // A missing "success" key throws JSONException; the catch logs it and the
                        // finally block still updates the views.
                        int success = jsonObject.getInt("success");

                        if (success == 1) {
                            // isNull is true both for an absent key and a JSON null, so either
                            // case leaves the list empty and the empty-state text visible.
                            if (!jsonObject.isNull("FriendRequestList")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("FriendRequestList");

                                if (jsonArray != null) {
                                    for (int i = 0, j = jsonArray.length(); i < j; i++) {
                                        // Each field defaults to an empty string, so a key that is
                                        // absent or JSON null yields "" in the model instead of
                                        // null.
                                        String id = "";
                                        String username = "";
                                        String email = "";
                                        String name = "";
                                        String dob = "";
                                        String gender = "";
                                        String maritalStatus = "";
                                        String lookingFor = "";
                                        String country = "";
                                        String city = "";
                                        String status = "";
                                        String image = "";
                                        String date = "";
                                        String firebaseToken = "";
                                        String deviceType = "";

                                        // If an element is not an object this throws, the loop
                                        // stops, and the entries parsed before it are still shown
                                        // by the finally block.
                                        JSONObject object = jsonArray.getJSONObject(i);

                                        if (!object.isNull("id")) {
                                            id = object.getString("id");
                                        }
                                        if (!object.isNull("username")) {
                                            username = object.getString("username");
                                        }
                                        if (!object.isNull("email")) {
                                            email = object.getString("email");
                                        }
                                        if (!object.isNull("name")) {
                                            name = object.getString("name");
                                        }
                                        if (!object.isNull("dob")) {
                                            dob = object.getString("dob");
                                        }
                                        if (!object.isNull("gender")) {
                                            gender = object.getString("gender");
                                        }
                                        if (!object.isNull("MaritalStatus")) {
                                            maritalStatus = object.getString("MaritalStatus");
                                        }
                                        if (!object.isNull("LookingFor")) {
                                            lookingFor = object.getString("LookingFor");
                                        }
                                        if (!object.isNull("country")) {
                                            country = object.getString("country");
                                        }
                                        if (!object.isNull("city")) {
                                            city = object.getString("city");
                                        }
                                        if (!object.isNull("status")) {
                                            status = object.getString("status");
                                        }
                                        if (!object.isNull("image")) {
                                            image = object.getString("image");
                                        }
                                        if (!object.isNull("date")) {
                                            date = object.getString("date");
                                        }

                                        if (!object.isNull("firebaseToken")) {
                                            firebaseToken = object.getString("firebaseToken");
                                        }

                                        if (!object.isNull("deviceType")) {
                                            deviceType = object.getString("deviceType");
                                        }

                                        FriendsModel friendsModel = new FriendsModel();
                                        friendsModel.setId(id);
                                        friendsModel.setUsername(username);
                                        friendsModel.setEmail(email);
                                        friendsModel.setName(name);
                                        friendsModel.setDob(dob);
                                        friendsModel.setGender(gender);
                                        friendsModel.setMaritalStatus(maritalStatus);
                                        friendsModel.setLookingFor(lookingFor);
                                        friendsModel.setCountry(country);
                                        friendsModel.setCity(city);
                                        friendsModel.setStatus(status);
                                        friendsModel.setImage(image);
                                        friendsModel.setDate(date);
                                        friendsModel.setFirebaseToken(firebaseToken);
                                        friendsModel.setDeviceType(deviceType);
                                        mListRequests.add(friendsModel);

                                    }
                                }
                            }
                        } else {
                            // On a non-success reply the list is emptied and the server's "msg" is
                            // shown; if "msg" is missing, getString throws and the snackbar is
                            // skipped.
                            mListRequests.clear();
                            String msgStr = jsonObject.getString("msg");
                            Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), msgStr);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on success, failure and parse errors alike, so the refresh spinner
                        // always stops and the empty-state text matches the list size.
                        hideSwipeRefreshLayout();
                        if (mListRequests.size() > 0) {
                            TxtNoMoreFriendRequests.setVisibility(View.GONE);
                        } else {
                            TxtNoMoreFriendRequests.setVisibility(View.VISIBLE);
                        }
                        friendRequestsListAdapter.notifyDataSetChanged();

                    }
                    break;

                case 2:
                    Bundle b1 = msg.getData();
                    String response1 = b1.getString("Response");
                    // The request the user acted on, carried in the bundle so the background
                    // thread knows which user to update.
                    FriendsModel model = (FriendsModel) b1.getSerializable("model");

                    Log.e("Resonse:", "" + response1);
                    try {
                        JSONObject jsonObject1 = new JSONObject(response1);
                        int success1 = jsonObject1.getInt("success");

                        if (success1 == 1) {
                            isAPIHitted = true;
                            String responseMsg = "";
                            if (!jsonObject1.isNull("msg")) {
                                responseMsg = jsonObject1.getString("msg");
                            }

                            if (responseMsg != null && responseMsg.length() > 0) {

                                // The exact message text chooses the flag: "Friend Request
                                // Accepted" starts the thread with true, any other non-empty
                                // message with false, and an empty or missing message starts no
                                // thread.
                                if (responseMsg.equals("Friend Request Accepted")) {
                                    new Thread(new AddFriendFirebaseThread(FriendRequestsActivity.this, model, true)).start();
                                } else {
                                    new Thread(new AddFriendFirebaseThread(FriendRequestsActivity.this, model, false)).start();
                                }
                            }

                            // Reloads from the server so the list reflects the request's new state
                            // after a successful accept or delete.
                            try {
                                FriendsListApi();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            String msg1 = jsonObject1.getString("msg");
                            Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), msg1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Closes the wait dialog opened by AcceptDeleteFriendRequestApi, whether
                        // the reply succeeded, failed or could not be parsed.
                        hideDialog();
                    }
                    break;
            }
        }
    };

    /**
     * Any local broadcast with the action "NotificationsListener" reloads the list; it only
     * receives while the activity is between onResume and onPause.
     */
    private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                FriendsListApi();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each setup step below has its own try block, so a failure in one, such as the toolbar,
        // does not stop the list from being set up.
        setContentView(R.layout.activity_friend_requests);

        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));
        // The dialog and userInfo are prepared before setWidgets, because setData may start the
        // first load, whose request parameters read userInfo.
        dialogWithTitle = Utilities.getDialogWithTitle(this);
        try {
            userInfo = PrefData.getSaveUserInfoPref(FriendRequestsActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // If extras are missing or hold no list, the exception is caught and mListRequests
            // stays null, which makes setData load from the server.
            mListRequests = (ArrayList<FriendsModel>) getIntent().getExtras().getSerializable(EXTRA_INTENT_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // When opened from a notification, the notification id is passed to
            // UpdateNotificationStatus on a separate thread so onCreate does not wait for it.
            Bundle bundle = getIntent().getBundleExtra("bundle");
            if (bundle != null) {
                String id = bundle.getString(INTENT_NOTIF_KEY);
                if (id != null) {
                    UpdateNotificationStatus notificationStatus = new UpdateNotificationStatus(FriendRequestsActivity.this, id);
                    new Thread(notificationStatus).start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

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

        Utilities.loadBannerAds(this);
    }

    @Override
    public void onBackPressed() {

        // When this is the only activity in its task, the home screen is started first so going
        // back does not leave the app.
        if (isTaskRoot()) {
            startActivity(new Intent(FriendRequestsActivity.this, HomeActivity.class));
        }

        Intent intent = new Intent();
        intent.putExtra(EXTRA_INTENT_VALUE_API, isAPIHitted);
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume so broadcasts arriving while the screen is not
        // in the foreground trigger no reload.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver,
                new IntentFilter("NotificationsListener"));
        super.onResume();
    }

    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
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


        final TextView mToolbarCustomTitle = (TextView) findViewById(R.id.toolbar_title);
        // Posting with zero delay runs the sizing after the toolbar is laid out, so both widths
        // are measured values rather than zero.
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                int toolbarWidth = mToolbar.getWidth();
                int titleWidth = mToolbarCustomTitle.getWidth();
                int spaceWidth = toolbarWidth - titleWidth;

                if (spaceWidth > 0) {
                    // Worked example: toolbar 1080 and title 800 give space 280 and a final title
                    // width of 1080 - 560 = 520.
                    int finalWidth = toolbarWidth - spaceWidth * 2;

                    mToolbarCustomTitle.setMinimumWidth(finalWidth);
                    mToolbarCustomTitle.getLayoutParams().width = finalWidth;
                }

            }
        }, 0);
    }

    private void setWidgets() throws Exception {
        // Views are found before setData because the adapter, the refresh listener and the first
        // load all use them.
        TxtNoMoreFriendRequests = findViewById(R.id.TxtNoMoreFriendRequests);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        setData();
        setListeners();
    }

    private void setListeners() {

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    FriendsListApi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Builds the adapter over the shared list, wires the row and button callbacks, and starts the
     * first load only if no list came from the intent.
     */
    private void setData() throws Exception {

        if (mListRequests == null) {
            mListRequests = new ArrayList<>();
            isListNull = true;
        }

        friendRequestsListAdapter = new FriendRequestsListAdapter(FriendRequestsActivity.this, mListRequests);
        friendRequestsListAdapter.setOnItemClickListener(new FriendRequestsListAdapter.onItemClickListener() {
            @Override
            public void setOnItemClickListener(int position) {

                // Position indexes the shared list, which the adapter also displays, so the tapped
                // row and the model match.
                FriendsModel friendsModel = mListRequests.get(position);
                Intent intent = new Intent(FriendRequestsActivity.this, MemberDetailActivity.class);
                intent.putExtra("extra_intent_value", friendsModel);
                // Passes a flag with the model to MemberDetailActivity under the key
                // "intent_chat_button".
                intent.putExtra("intent_chat_button", true);
                startActivity(intent);
            }
        });

        friendRequestsListAdapter.setOnItemClickConfirmButtonListener(new FriendRequestsListAdapter.onItemClickConfirmButtonListener() {
            @Override
            public void setOnItemClickConfirmButtonListener(int position, Boolean isAccepts) {

                FriendsModel model = mListRequests.get(position);

                // The button's Boolean is turned into the status string sent to the server: true
                // gives "accepted", false gives "deleted".
                String status = "deleted";
                if (isAccepts) {
                    status = "accepted";
                }

                try {
                    AcceptDeleteFriendRequestApi(model, status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(FriendRequestsActivity.this));
        mRecyclerView.setAdapter(friendRequestsListAdapter);

        // Called after the adapter is attached, so the handler's notifyDataSetChanged updates a
        // RecyclerView that is already showing the list.
        if (isListNull) {
            FriendsListApi();
            isListNull = false;
        }

    }

    private void showSwipeRefreshLayout() {
        // The null check turns the call into a no-op if the refresh layout has not been found yet.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    private void hideSwipeRefreshLayout() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void showDialog(String title) {

        if (dialogWithTitle != null) {
            // Puts the given text into the dialog's TxtTitle view before showing it.
            TextView textView = dialogWithTitle.findViewById(R.id.TxtTitle);
            textView.setText(title);
            dialogWithTitle.show();
        }

    }

    private void hideDialog() {

        if (dialogWithTitle != null) {
            // Dismisses only when showing, so the handler and the error listener can both call
            // this without harm.
            if (dialogWithTitle.isShowing()) {
                dialogWithTitle.dismiss();

            }
        }
    }

    private void FriendsListApi() throws Exception {

        // When offline, a toast is shown and any spinner already started by a pull to refresh is
        // stopped.
        if (!Utilities.isNetworkAvailable(FriendRequestsActivity.this)) {
            Toast.makeText(FriendRequestsActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            hideSwipeRefreshLayout();
            return;
        }

        String tag_json_arry = "FriendsListApi";

        // Cancels any earlier list request still queued under the same tag, so only the latest
        // load delivers a reply to the handler.
        AppController.getInstance().cancelPendingRequests(tag_json_arry);

        showSwipeRefreshLayout();
        StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST, APIConstants.FRIENDS_AND_REQUEST_API_URL,
                new Response.Listener<String>() {

                    public void onResponse(String response) {

                        Bundle bundle = new Bundle();
                        Message msg = new Message();
                        msg.setTarget(handler);
                        msg.what = 1;
                        Log.e("Response:", "" + response);
                        bundle.putString("Response", response);
                        msg.setData(bundle);
                        // The reply is not parsed here; it goes to handler case 1, which rebuilds
                        // the list.
                        handler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("VolleyError", "" + error.toString());
                // The message stays "Unknown error" unless one of the cases below sets another
                // one.
                String errorString = "Unknown error";
                NetworkResponse response = error.networkResponse;
                // Without a network response only two error classes get their own text; any other
                // class keeps "Unknown error".
                if (response == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorString = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorString = "Failed to connect server";
                    }
                } else {
                    // The body is decoded with the platform default charset and expected to hold
                    // JSON with "status" and "message".
                    String result = new String(response.data); // it is a json object, need to parse it before showing
                    try {
                        JSONObject responseObj = new JSONObject(result);
                        String status = responseObj.getString("status");
                        String message = responseObj.getString("message");
                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        // Worked example: a 401 reply whose body holds the message "Bad token"
                        // gives "Bad token Please login again"; other status codes, or a body that
                        // is not JSON or lacks either key, keep "Unknown error".
                        if (response.statusCode == 404) {
                            errorString = "Resource not found";
                        } else if (response.statusCode == 401) {
                            errorString = message + " Please login again";
                        } else if (response.statusCode == 400) {
                            errorString = message + " Check your inputs";
                        } else if (response.statusCode == 500) {
                            errorString = message + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Log.i("Error", errorString);
                error.printStackTrace();
                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), errorString);
                // Stops the spinner on failure too, since the handler that would otherwise stop it
                // is never reached.
                hideSwipeRefreshLayout();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Evaluated when Volley builds the request body, so userInfo must already be
                // loaded from preferences by then.
                params.put("userid", userInfo.getUserId());

                return params;
            }

        };

        // The tag added here is what cancelPendingRequests above matches on.
        AppController.getInstance().addToRequestQueue(jsonArrayRequest, tag_json_arry);

    }

    /**
     * Sends the user's choice for one request; a successful reply goes to handler case 2, which
     * starts the background thread and reloads the list.
     */
    private void AcceptDeleteFriendRequestApi(final FriendsModel model, final String status) throws Exception {

        // When offline, only a toast is shown; the wait dialog is never opened, so nothing needs
        // hiding.
        if (!Utilities.isNetworkAvailable(FriendRequestsActivity.this)) {
            Toast.makeText(FriendRequestsActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        String tag_json_arry = "AcceptDeleteFriendRequest";
        // A modal dialog replaces the spinner here; the handler's finally block and the error
        // listener are the two places that close it.
        showDialog(getString(R.string.please_wait_str));
        StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST, APIConstants.AcceptDeleteRequest_API_URL,
                new Response.Listener<String>() {

                    public void onResponse(String response) {

                        Bundle bundle = new Bundle();
                        Message msg = new Message();
                        msg.setTarget(handler);
                        msg.what = 2;
                        bundle.putString("Response", response);
                        // The model is stored so handler case 2 can pass it to
                        // AddFriendFirebaseThread after the reply.
                        bundle.putSerializable("model", model);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("VolleyError", "" + error.toString());
                String errorString = "Unknown error";
                NetworkResponse response = error.networkResponse;
                if (response == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorString = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorString = "Failed to connect server";
                    }
                } else {
                    String result = new String(response.data); // it is a json object, need to parse it before showing
                    try {
                        JSONObject responseObj = new JSONObject(result);
                        // Same error mapping as in FriendsListApi; only the closing step differs,
                        // hiding the dialog instead of the spinner.
                        String status = responseObj.getString("status");
                        String message = responseObj.getString("message");
                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        if (response.statusCode == 404) {
                            errorString = "Resource not found";
                        } else if (response.statusCode == 401) {
                            errorString = message + " Please login again";
                        } else if (response.statusCode == 400) {
                            errorString = message + " Check your inputs";
                        } else if (response.statusCode == 500) {
                            errorString = message + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Log.i("Error", errorString);
                error.printStackTrace();
                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), errorString);
                // Closes the wait dialog on failure, since handler case 2 is not reached.
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("userid", userInfo.getUserId());
                // The other user's id comes from the tapped model, and status is "accepted" or
                // "deleted" as chosen in setData.
                params.put("otherid", model.getId());
                params.put("status", status);

                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, tag_json_arry);

    }

}
