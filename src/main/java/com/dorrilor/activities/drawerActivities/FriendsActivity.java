/*
 * Shows the signed-in user's friends and pending friend requests. On start it renders the last
 * successful response cached in preferences, then POSTs the user id with Volley to fetch fresh
 * data. Volley callbacks wrap each reply in a Message for the handler. Code 1 parses both lists,
 * caches the raw text, and toggles the empty text, request row and view-all link. Code 2 reacts to
 * accepting or deleting a request and then reloads. Reloads are also started by pull to refresh,
 * by a local broadcast while the screen is resumed, and by results from the member detail and
 * request list screens.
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
import android.widget.LinearLayout;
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
import com.dorrilor.adapters.FriendListAdapter;
import com.dorrilor.adapters.FriendRequestsListAdapter;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.backgroundThreads.AddFriendFirebaseThread;
import com.dorrilor.backgroundThreads.UpdateNotificationStatus;
import com.dorrilor.database.PrefData;
import com.dorrilor.models.FriendsModel;
import com.dorrilor.models.UserInfo;
import com.dorrilor.networks.APIConstants;
import com.dorrilor.utils.Utilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three list fields are cleared and refilled in place by each parse, and the adapters built on
 * them are then notified. Positions handed to the click listeners therefore index those same
 * lists.
 */
public class FriendsActivity extends AppCompatActivity{

    /**
     * Key read from the nested Bundle stored under the "bundle" extra. When a value is present,
     * onCreate passes it to UpdateNotificationStatus on a new background thread.
     */
    public static final String INTENT_NOTIF_KEY = "intent_notif_key";

    private Dialog dialogWithTitle;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerFriends;
    private RecyclerView mRecyclerViewRequests;
    private LinearLayout LayViewAllRequests;
    private LinearLayout LayFriendRequests;
    private TextView TxtFriendsCount;
    private TextView TxtNoFriends;

    /**
     * Friends shown by friendListAdapter. The friend item listener reads the tapped entry from
     * this list by position.
     */
    private List<FriendsModel> mList = new ArrayList<>();
    private FriendListAdapter friendListAdapter;
    private FriendsModel friendsModel;

    private List<FriendsModel> mListRequests = new ArrayList<>(); // only the first request is shown in the recycler view
    /**
     * Every request from the last network parse, in server order. Its size decides whether the
     * view-all link shows and what the count text reads. The whole list is handed to
     * FriendRequestsActivity.
     */
    private List<FriendsModel> mListRequestsDummy = new ArrayList<>();
    private FriendRequestsListAdapter friendRequestsListAdapter;

    private Toolbar mToolbar;
    /**
     * Loaded in onCreate before the views are set up. Both requests send its id, and setResponse
     * uses it to leave the user's own entry out of the cached friend list.
     */
    private UserInfo userInfo = null;

    /**
     * Request codes for the two child screens. onActivityResult reloads the lists when either one
     * returns RESULT_OK with its flag set to true.
     */
    private static final int REQUEST_FRIEND_REQUEST = 1002;
    private static final int REQUEST_MEMBER_DETAIL = 1003;

    /**
     * Built during field initialization, so it is bound to the looper of the thread creating the
     * activity, which is the main thread. Message code 1 carries a friend-list response; code 2
     * carries an accept or delete response plus the request's model.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // FriendsListApi
                    Bundle bundle = msg.getData();
                    String mResponse = bundle.getString("Response");
                    Log.e("Response:", "" + mResponse);
                    try {
                        JSONObject jsonObject = new JSONObject(mResponse);
                        // getInt throws when the success key is missing or not a number. The outer
                        // catch then logs it, the lists stay untouched, and the finally still
                        // stops the refresh indicator.
                        int success = jsonObject.getInt("success");

                        // Cleared before the success check, so any reply whose success is not 1
                        // leaves all three lists empty. The else branch reflects that: the empty
                        // text shows, the request row and view-all link hide, and the count reads
                        // 0.
                        mList.clear();
                        mListRequests.clear();
                        mListRequestsDummy.clear();

                        if (success == 1) {
                            Exception exception;
                            // Only a successful response is cached. setData renders this text on
                            // the next launch before the network reply arrives.
                            PrefData.setStringPrefs(FriendsActivity.this, "key_friend_list_data", mResponse);

                            try {

                                String Fid = "", Fusername = "", Femail = "", Fname = "", Fdob = "", Fgender = "", FMaritalStatus = "",
                                        FLookingFor = "", Fcountry = "", Fcity = "", Fstatus = "", Fimage = "", Fdate = "", FFirebaseToken = "", FDeviceType = "";

                                if (!jsonObject.isNull("FriendList")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("FriendList");
                                    if (jsonArray != null) {

                                        int len = jsonArray.length();
                                        for (int i = 0; i < len; i++) {

                                            JSONObject json = jsonArray.getJSONObject(i);
                                            // Reset for every entry, so a key that is missing or
                                            // JSON null gives an empty string rather than the
                                            // previous entry's value.
                                            Fid = Fusername = Femail = Fname = Fdob = Fgender = FMaritalStatus = FLookingFor = Fcountry = Fcity = Fstatus = Fimage = Fdate = FFirebaseToken = FDeviceType = "";
                                            if (!json.isNull("id")) {
                                                Fid = json.getString("id");
                                            }

                                            if (!json.isNull("username")) {
                                                Fusername = json.getString("username");
                                            }

                                            if (!json.isNull("email")) {
                                                Femail = json.getString("email");
                                            }

                                            if (!json.isNull("name")) {
                                                Fname = json.getString("name");
                                            }

                                            if (!json.isNull("dob")) {
                                                Fdob = json.getString("dob");
                                            }

                                            if (!json.isNull("gender")) {
                                                Fgender = json.getString("gender");
                                            }

                                            if (!json.isNull("MaritalStatus")) {
                                                FMaritalStatus = json.getString("MaritalStatus");
                                            }

                                            if (!json.isNull("LookingFor")) {
                                                FLookingFor = json.getString("LookingFor");
                                            }

                                            if (!json.isNull("country")) {
                                                Fcountry = json.getString("country");
                                            }

                                            if (!json.isNull("city")) {
                                                Fcity = json.getString("city");
                                            }

                                            if (!json.isNull("status")) {
                                                Fstatus = json.getString("status");
                                            }

                                            if (!json.isNull("image")) {
                                                Fimage = json.getString("image");
                                            }

                                            if (!json.isNull("date")) {
                                                Fdate = json.getString("date");
                                            }

                                            // A failure while reading this entry returns from
                                            // handleMessage at once. Entries parsed so far stay in
                                            // the list, the request list is not read, and the
                                            // outer finally still stops the indicator.
                                            try {
                                                if (!json.isNull("firebaseToken")) {
                                                    FFirebaseToken = json.getString("firebaseToken");
                                                }
                                            } catch (Exception exception2) {
                                                exception = exception2;
                                                exception.printStackTrace();
                                                return;
                                            }

                                            try {
                                                if (!json.isNull("deviceType")) {
                                                    FDeviceType = json.getString("deviceType");
                                                }

                                                // This local model shadows the field of the same
                                                // name, so each entry gets its own object.
                                                FriendsModel friendsModel = new FriendsModel();
                                                friendsModel.setId(Fid);
                                                friendsModel.setUsername(Fusername);
                                                friendsModel.setEmail(Femail);
                                                friendsModel.setName(Fname);
                                                friendsModel.setDob(Fdob);
                                                friendsModel.setGender(Fgender);
                                                friendsModel.setMaritalStatus(FMaritalStatus);
                                                friendsModel.setLookingFor(FLookingFor);
                                                friendsModel.setCountry(Fcountry);
                                                friendsModel.setCity(Fcity);
                                                friendsModel.setStatus(Fstatus);
                                                friendsModel.setImage(Fimage);
                                                friendsModel.setDate(Fdate);
                                                friendsModel.setFirebaseToken(FFirebaseToken);
                                                friendsModel.setDeviceType(FDeviceType);

                                                mList.add(friendsModel);

                                            } catch (Exception exception3) {
                                                exception = exception3;
                                                exception.printStackTrace();
                                                return;
                                            }
                                        }
                                    }
                                }

                                // Request entries use the same keys as friends, and isNull is true
                                // both for a missing key and for JSON null. Only the date, token
                                // and device-type reads sit inside the try whose failure returns
                                // early.
                                if (!jsonObject.isNull("FriendRequestList")) {
                                    JSONArray jsonArrayRequests = jsonObject.getJSONArray("FriendRequestList");
                                    if (jsonArrayRequests != null) {

                                        int len = jsonArrayRequests.length();
                                        for (int i = 0; i < len; i++) {

                                            JSONObject json = jsonArrayRequests.getJSONObject(i);
                                            Fid = Fusername = Femail = Fname = Fdob = Fgender = FMaritalStatus = FLookingFor = Fcountry = Fcity = Fstatus = Fimage = Fdate = FFirebaseToken = FDeviceType = "";
                                            if (!json.isNull("id")) {
                                                Fid = json.getString("id");
                                            }

                                            if (!json.isNull("username")) {
                                                Fusername = json.getString("username");
                                            }

                                            if (!json.isNull("email")) {
                                                Femail = json.getString("email");
                                            }

                                            if (!json.isNull("name")) {
                                                Fname = json.getString("name");
                                            }

                                            if (!json.isNull("dob")) {
                                                Fdob = json.getString("dob");
                                            }

                                            if (!json.isNull("gender")) {
                                                Fgender = json.getString("gender");
                                            }

                                            if (!json.isNull("MaritalStatus")) {
                                                FMaritalStatus = json.getString("MaritalStatus");
                                            }

                                            if (!json.isNull("LookingFor")) {
                                                FLookingFor = json.getString("LookingFor");
                                            }

                                            if (!json.isNull("country")) {
                                                Fcountry = json.getString("country");
                                            }

                                            if (!json.isNull("city")) {
                                                Fcity = json.getString("city");
                                            }

                                            if (!json.isNull("status")) {
                                                Fstatus = json.getString("status");
                                            }

                                            if (!json.isNull("image")) {
                                                Fimage = json.getString("image");
                                            }

                                            try {
                                                if (!json.isNull("date")) {
                                                    Fdate = json.getString("date");
                                                }

                                                if (!json.isNull("firebaseToken")) {
                                                    FFirebaseToken = json.getString("firebaseToken");
                                                }

                                                if (!json.isNull("deviceType")) {
                                                    FDeviceType = json.getString("deviceType");
                                                }

                                                FriendsModel friendsModel = new FriendsModel();
                                                friendsModel.setId(Fid);
                                                friendsModel.setUsername(Fusername);
                                                friendsModel.setEmail(Femail);
                                                friendsModel.setName(Fname);
                                                friendsModel.setDob(Fdob);
                                                friendsModel.setGender(Fgender);
                                                friendsModel.setMaritalStatus(FMaritalStatus);
                                                friendsModel.setLookingFor(FLookingFor);
                                                friendsModel.setCountry(Fcountry);
                                                friendsModel.setCity(Fcity);
                                                friendsModel.setStatus(Fstatus);
                                                friendsModel.setImage(Fimage);
                                                friendsModel.setDate(Fdate);
                                                friendsModel.setFirebaseToken(FFirebaseToken);
                                                friendsModel.setDeviceType(FDeviceType);

                                                // Only index 0 goes to the list the request adapter
                                                // shows, so the row previews one request; every
                                                // request, that one included, goes to the full list.
                                                // Example: three requests give one previewed row, a
                                                // full list of three, the view-all link shown, and
                                                // count text 3.
                                                if (i == 0) {
                                                    mListRequests.add(friendsModel);
                                                }

                                                mListRequestsDummy.add(friendsModel);

                                            } catch (Exception exception4) {
                                                exception = exception4;
                                                exception.printStackTrace();
                                                return;
                                            }
                                        }
                                    }
                                }

                                // Both adapters are notified once, after both lists have been
                                // rebuilt.
                                friendRequestsListAdapter.notifyDataSetChanged();
                                friendListAdapter.notifyDataSetChanged();

                                if (mList.size() > 0) {
                                    TxtNoFriends.setVisibility(View.GONE);
                                } else {
                                    TxtNoFriends.setVisibility(View.VISIBLE);
                                }

                                if (mListRequests.size() > 0) {
                                    LayFriendRequests.setVisibility(View.VISIBLE);
                                } else {
                                    LayFriendRequests.setVisibility(View.GONE);
                                }

                                // The link appears only when there is more than the one previewed
                                // request. A single request shows the row without the link.
                                if (mListRequestsDummy.size() > 1) {
                                    LayViewAllRequests.setVisibility(View.VISIBLE);
                                } else {
                                    LayViewAllRequests.setVisibility(View.GONE);
                                }

                                // The text is set to the number of requests parsed, not the number
                                // of friends.
                                TxtFriendsCount.setText("" + mListRequestsDummy.size());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {

                            if (mList.size() > 0) {
                                TxtNoFriends.setVisibility(View.GONE);
                            } else {
                                TxtNoFriends.setVisibility(View.VISIBLE);
                            }

                            if (mListRequests.size() > 0) {
                                LayFriendRequests.setVisibility(View.VISIBLE);
                            } else {
                                LayFriendRequests.setVisibility(View.GONE);
                            }

                            if (mListRequestsDummy.size() > 1) {
                                LayViewAllRequests.setVisibility(View.VISIBLE);
                            } else {
                                LayViewAllRequests.setVisibility(View.GONE);
                            }

                            TxtFriendsCount.setText("" + mListRequestsDummy.size());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after success, after a caught failure, and after an early return
                        // from the parse loops, so the pull-to-refresh spinner stops once any
                        // friend-list response is handled.
                        hideSwipeRefreshLayout();
                    }

                    break;

                case 2: // AcceptDeleteFriendRequestApi

                    Bundle mBundle = msg.getData();
                    String response2 = mBundle.getString("Response");
                    // Put into the bundle by AcceptDeleteFriendRequestApi so this case knows which
                    // request the reply belongs to.
                    FriendsModel friendsModel = (FriendsModel) mBundle.getSerializable("model");

                    Log.e("Resonse:", "" + response2);

                    try {

                        JSONObject object = new JSONObject(response2);
                        int success2 = object.getInt("success");

                        if (success2 == 1) {

                            String message = "";
                            if (!object.isNull("msg")) {
                                message = object.getString("msg");
                            }

                            // Only the exact text "Friend Request Accepted" starts the thread with
                            // true. Any other non-empty message starts it with false, and an empty
                            // or missing msg starts no thread.
                            if (message != null && message.length() > 0) {
                                if (message.equals("Friend Request Accepted")) {
                                    AddFriendFirebaseThread addfriendfirebasethread = new AddFriendFirebaseThread(FriendsActivity.this, friendsModel, true);
                                    new Thread(addfriendfirebasethread).start();

                                } else {

                                    AddFriendFirebaseThread addfriendfirebasethread2 = new AddFriendFirebaseThread(FriendsActivity.this, friendsModel, false);
                                    new Thread(addfriendfirebasethread2).start();
                                }
                            }

                            // Reloads both lists from the server after any successful accept or
                            // delete reply.
                            try {
                                FriendsListApi();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // getString throws when msg is missing; the JSONException catch logs
                            // it. The finally below dismisses the wait dialog on every path
                            // through this case.
                            Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), object.getString("msg") );
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        hideDialog();
                    }

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);

        // Initializes the Mobile Ads SDK with the app id from resources, ahead of the banner
        // loaded at the end of onCreate.
        MobileAds.initialize(FriendsActivity.this, getResources().getString(R.string.ads_app_id));

        // Built before any request can start, since showDialog and hideDialog do nothing while it
        // is null.
        dialogWithTitle = Utilities.getDialogWithTitle(FriendsActivity.this);

        try {
            // Loaded before setWidgets, because setData renders the cache through setResponse and
            // starts FriendsListApi, and both read userInfo.
            userInfo = PrefData.getSaveUserInfoPref(FriendsActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            Intent intent = getIntent();
            // The notification value arrives inside a nested Bundle under "bundle", not as a
            // top-level extra. A missing bundle or key skips the status update.
            Bundle extras = intent.getBundleExtra("bundle");

            if (extras != null) {
                String value = extras.getString(INTENT_NOTIF_KEY);
                if (value != null) {
                    UpdateNotificationStatus updateNotificationStatus = new UpdateNotificationStatus(FriendsActivity.this, value);
                    new Thread(updateNotificationStatus).start();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Each setup step has its own try, so a toolbar failure does not stop the lists from
            // being built.
            setToolbar();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Must run after userInfo is loaded, because it ends by rendering the cache and
            // starting the first request.
            setWidgets();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Utilities.loadBannerAds(this);

    }

    @Override
    protected void onPause() {
        // Paired with registration in onResume, so broadcasts reload the lists only while the
        // screen is resumed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Any local broadcast with action NotificationsListener starts FriendsListApi; the
        // receiver ignores the intent's contents.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver, new IntentFilter("NotificationsListener"));
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // When this activity is alone in its task, HomeActivity is started before finishing, so
        // going back lands in the app instead of leaving it.
        if (isTaskRoot()) {
            Intent intent = new Intent(FriendsActivity.this, HomeActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both up-arrow flags are set so the toolbar shows a navigation icon, and the listener
        // below maps a tap on it to the same back handling.
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final TextView mToolbarCustomTitle = (TextView) findViewById(R.id.toolbar_title);

        // Posted instead of run directly, so the widths are read on a later pass of the message
        // queue rather than during onCreate, when they are still 0. Example: a toolbar of 1000 and
        // a title of 800 give a difference of 200 and a new width of 1000 − 400 = 600. When the
        // title is at least as wide as the toolbar, nothing changes.
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {

                int toolbarWidth = mToolbar.getWidth();
                int textViewWidth = mToolbarCustomTitle.getWidth();
                int difference = toolbarWidth - textViewWidth;

                if (difference > 0) {
                    int newWidth = toolbarWidth - (difference * 2);
                    mToolbarCustomTitle.setMinimumWidth(newWidth);
                    mToolbarCustomTitle.getLayoutParams().width = newWidth;
                }
            }
        }, 0);

    }

    /**
     * Finds every view before setData, because setData may render the cached response at once.
     * That rendering touches the count, the empty text and both request layouts.
     */
    private void setWidgets() throws Exception{
        TxtFriendsCount = (TextView) findViewById(R.id.TxtFriendsCount);
        TxtNoFriends = (TextView) findViewById(R.id.TxtNoFriends);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        mRecyclerFriends = (RecyclerView) findViewById(R.id.mRecyclerFriends);
        mRecyclerViewRequests = (RecyclerView) findViewById(R.id.mRecyclerViewRequests);
        LayViewAllRequests = (LinearLayout) findViewById(R.id.LayViewAllRequests);
        LayFriendRequests = (LinearLayout) findViewById(R.id.LayFriendRequests);

        setData();

        setListeners();
    }

    private void setData() {

        // A friend tap opens the member detail screen with the chat-button flag set. A returned
        // status of true reloads the lists.
        friendListAdapter = new FriendListAdapter(FriendsActivity.this, mList);
        friendListAdapter.setOnItemClickListener(new FriendListAdapter.onItemClickListener() {
            @Override
            public void setOnItemClickListener(int pos) {
                FriendsModel friendsModel = mList.get(pos);
                Intent intent = new Intent(FriendsActivity.this, MemberDetailActivity.class);
                intent.putExtra("extra_intent_value", friendsModel);
                intent.putExtra("intent_chat_button", true);
                startActivityForResult(intent, REQUEST_MEMBER_DETAIL);
            }
        });

        mRecyclerFriends.setLayoutManager(new LinearLayoutManager(FriendsActivity.this));
        mRecyclerFriends.setAdapter(friendListAdapter);


        // Built on the one-item preview list, so positions passed to its listeners index that
        // list, not the full request list.
        friendRequestsListAdapter = new FriendRequestsListAdapter(FriendsActivity.this, mListRequests);
        friendRequestsListAdapter.setOnItemClickListener(new FriendRequestsListAdapter.onItemClickListener() {
            @Override
            public void setOnItemClickListener(int pos) {
                FriendsModel friendsModel = mListRequests.get(pos);
                Intent intent = new Intent(FriendsActivity.this, MemberDetailActivity.class);
                intent.putExtra("extra_intent_value", friendsModel);
                intent.putExtra("intent_chat_button", true);
                startActivityForResult(intent, REQUEST_MEMBER_DETAIL);
            }
        });

        // The adapter passes true for confirm and false otherwise. These map to status accepted or
        // deleted, sent with the tapped request's id.
        friendRequestsListAdapter.setOnItemClickConfirmButtonListener(new FriendRequestsListAdapter.onItemClickConfirmButtonListener() {
            @Override
            public void setOnItemClickConfirmButtonListener(int pos, Boolean value) {

                FriendsModel model = mListRequests.get(pos);
                String status = "";

                if  (value) {
                    status = "accepted";
                } else {
                    status = "deleted";
                }

                try {
                    AcceptDeleteFriendRequestApi(model, status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mRecyclerViewRequests.setLayoutManager(new LinearLayoutManager(FriendsActivity.this));
        mRecyclerViewRequests.setAdapter(friendRequestsListAdapter);

        // Renders the last cached successful response first, then asks the server. An empty string
        // means nothing was cached yet, so the screen waits for the network reply.
        String responseStr = PrefData.getStringPrefs(FriendsActivity.this, "key_friend_list_data", "");
        if (responseStr.length() > 0) {
            try {
                setResponse(responseStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            FriendsListApi();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setListeners() {
        // Hands the full request list, not the one-item preview, to the request screen. The cast
        // is needed because the field's declared type, List, is not Serializable.
        LayViewAllRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriendsActivity.this, FriendRequestsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_intent_value", (Serializable) mListRequestsDummy);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_FRIEND_REQUEST);
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Cancels any list request still queued under this tag, so an older reply is not
                // delivered once the new one starts.
                AppController.getInstance().cancelPendingRequests("FriendsListApi");

                try {
                    FriendsListApi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is considered, so a child screen closed with any other result never
        // triggers a reload.
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_FRIEND_REQUEST) {
                if (data != null) {
                    // A missing extra reads as false, so only an explicit true from the request
                    // screen starts a reload.
                    Boolean isApiCalled = data.getBooleanExtra("extra_intent_value_api", false);
                    if (isApiCalled) {
                        try {
                            FriendsListApi();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (requestCode == REQUEST_MEMBER_DETAIL) {

                // The member detail screen reports true under the key status to ask for a reload.
                Boolean isApiCalled = data.getBooleanExtra("status", false);
                if (isApiCalled) {
                    try {
                        FriendsListApi();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }

    }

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

    /**
     * Writes the title into the TxtTitle view inside the dialog's own layout before showing it.
     */
    private void showDialog(String title) {
        if (dialogWithTitle != null) {
            TextView TxtTitle = (TextView) dialogWithTitle.findViewById(R.id.TxtTitle);
            TxtTitle.setText(title);
            dialogWithTitle.show();
        }
    }

    private void hideDialog() {
        if (dialogWithTitle != null) {
            // Dismissing only while showing lets both the handler and the error listener call this
            // without tracking which one closed the dialog.
            if (dialogWithTitle.isShowing())
                dialogWithTitle.dismiss();
        }
    }

    private void showSwipeRefreshLayout() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    private void hideSwipeRefreshLayout() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Posts the user id and hands the raw response to handler case 1. Without a network connection
     * a toast is shown, and any indicator a pull to refresh started is stopped.
     */
    private void FriendsListApi() throws Exception {

        if (!Utilities.isNetworkAvailable(FriendsActivity.this)) {
            Toast.makeText(FriendsActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            hideSwipeRefreshLayout();
            return;
        }

        // Turned on here for reloads that a pull did not start, such as broadcasts and returns
        // from child screens.
        showSwipeRefreshLayout();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                APIConstants.FRIENDS_AND_REQUEST_API_URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String mResponse) {
                        Bundle bundle = new Bundle();
                        Message msg = new Message();
                        // Addressed to handler, so the response is parsed by case 1 of
                        // handleMessage rather than inside the Volley callback.
                        msg.setTarget(handler);
                        msg.what = 1;
                        Log.e("Response:", "" + mResponse);
                        bundle.putString("Response", mResponse);
                        msg.setData(bundle);

                        handler.sendMessage(msg);
                    }

                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.e("VolleyError", "" + error.toString());


                        // Stays "Unknown error" when there is no network response and the error is
                        // neither a timeout nor a connection failure. It also stays that way, even
                        // for a 404, when the body cannot be parsed as JSON holding both status
                        // and message.
                        String errorMessage = "Unknown error";
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse == null) {

                            if (error.getClass().equals(TimeoutError.class)) {
                                errorMessage = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                errorMessage = "Failed to connect server";
                            }

                        } else {
                            // Decoded with the platform default charset. Example: a 401 body whose
                            // message is "Session expired" gives "Session expired Please login
                            // again", while a 403 with a valid body keeps "Unknown error".
                            String result = new String(networkResponse.data);
                            try {
                                JSONObject response = new JSONObject(result);
                                String status = response.getString("status");
                                String message = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", message);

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
                        Log.i("Error", errorMessage);
                        error.printStackTrace();

                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), errorMessage);

                        // Stopped here because a failed request sends no message to the handler,
                        // whose finally would otherwise stop it.
                        hideSwipeRefreshLayout();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sent as the userid form parameter of the POST body.
                params.put("userid", userInfo.getUserId());
                return params;
            }
        };

        // The tag lets the refresh listener cancel this request before starting a new one.
        AppController.getInstance().addToRequestQueue(strReq, "FriendsListApi");
    }

    /**
     * Sends the user's id, the other member's id and status accepted or deleted. With no network
     * it shows a toast and returns before the wait dialog appears, so nothing needs dismissing.
     */
    private void AcceptDeleteFriendRequestApi( final FriendsModel friendsModel, final String status) throws Exception{

        if (!Utilities.isNetworkAvailable(FriendsActivity.this)) {
            Toast.makeText(FriendsActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        showDialog(getString(R.string.please_wait_str));

        StringRequest strReq = new StringRequest(Request.Method.POST,
                APIConstants.AcceptDeleteRequest_API_URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String mResponse) {
                        Bundle bundle = new Bundle();
                        Message msg = new Message();
                        msg.setTarget(handler);
                        msg.what = 2;
                        bundle.putString("Response", mResponse);
                        // The model travels in the message so case 2 can hand it to
                        // AddFriendFirebaseThread.
                        bundle.putSerializable("model", friendsModel);
                        msg.setData(bundle);

                        handler.sendMessage(msg);
                    }

                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.e("VolleyError", "" + error.toString());


                        String errorMessage = "Unknown error";
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse == null) {

                            if (error.getClass().equals(TimeoutError.class)) {
                                errorMessage = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                errorMessage = "Failed to connect server";
                            }

                        } else {
                            String result = new String(networkResponse.data);
                            try {
                                JSONObject response = new JSONObject(result);
                                String status = response.getString("status");
                                String message = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", message);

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
                        Log.i("Error", errorMessage);
                        error.printStackTrace();

                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), errorMessage);

                        // On failure the wait dialog is closed here; on a response, handler case 2
                        // closes it in its finally.
                        hideDialog();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", userInfo.getUserId());
                params.put("otherid", friendsModel.getId());
                params.put("status", status);
                return params;
            }
        };

        // Tagged apart from the list request, so pull to refresh does not cancel an accept or
        // delete in flight.
        AppController.getInstance().addToRequestQueue(strReq, "AcceptDeleteFriendRequest");
    }

    @SuppressLint("SetTextI18n")
    private void setResponse(String response) throws Exception{

        try {

            JSONObject jsonObject = new JSONObject(response);
            int success = jsonObject.getInt("success");

            // Lists are cleared only when success is 1. For any other value they keep their
            // contents, and the else branch only updates visibility and the count.
            if (success == 1) {

                mList.clear();
                mListRequests.clear();
                mListRequestsDummy.clear();

                try {

                    String Fid = "", Fusername = "", Femail = "", Fname = "", Fdob = "", Fgender = "", FMaritalStatus = "",
                            FLookingFor = "", Fcountry = "", Fcity = "", Fstatus = "", Fimage = "", Fdate = "", FFirebaseToken = "", FDeviceType = "";

                    if (!jsonObject.isNull("FriendList")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("FriendList");
                        if (jsonArray != null) {

                            int len = jsonArray.length();
                            for (int i = 0; i < len; i++) {

                                JSONObject json = jsonArray.getJSONObject(i);
                                Fid = Fusername = Femail = Fname = Fdob = Fgender = FMaritalStatus = FLookingFor = Fcountry = Fcity = Fstatus = Fimage = Fdate = FFirebaseToken = FDeviceType = "";
                                if (!json.isNull("id")) {
                                    Fid = json.getString("id");
                                }

                                if (!json.isNull("username")) {
                                    Fusername = json.getString("username");
                                }

                                if (!json.isNull("email")) {
                                    Femail = json.getString("email");
                                }

                                if (!json.isNull("name")) {
                                    Fname = json.getString("name");
                                }

                                if (!json.isNull("dob")) {
                                    Fdob = json.getString("dob");
                                }

                                if (!json.isNull("gender")) {
                                    Fgender = json.getString("gender");
                                }

                                if (!json.isNull("MaritalStatus")) {
                                    FMaritalStatus = json.getString("MaritalStatus");
                                }

                                if (!json.isNull("LookingFor")) {
                                    FLookingFor = json.getString("LookingFor");
                                }

                                if (!json.isNull("country")) {
                                    Fcountry = json.getString("country");
                                }

                                if (!json.isNull("city")) {
                                    Fcity = json.getString("city");
                                }

                                if (!json.isNull("status")) {
                                    Fstatus = json.getString("status");
                                }

                                if (!json.isNull("image")) {
                                    Fimage = json.getString("image");
                                }

                                if (!json.isNull("date")) {
                                    Fdate = json.getString("date");
                                }

                                if (!json.isNull("firebaseToken")) {
                                    FFirebaseToken = json.getString("firebaseToken");
                                }

                                try {
                                    if (!json.isNull("deviceType")) {
                                        FDeviceType = json.getString("deviceType");
                                    }
                                    FriendsModel friendsModel = new FriendsModel();
                                    friendsModel.setId(Fid);
                                    friendsModel.setUsername(Fusername);
                                    friendsModel.setEmail(Femail);
                                    friendsModel.setName(Fname);
                                    friendsModel.setDob(Fdob);
                                    friendsModel.setGender(Fgender);
                                    friendsModel.setMaritalStatus(FMaritalStatus);
                                    friendsModel.setLookingFor(FLookingFor);
                                    friendsModel.setCountry(Fcountry);
                                    friendsModel.setCity(Fcity);
                                    friendsModel.setStatus(Fstatus);
                                    friendsModel.setImage(Fimage);
                                    friendsModel.setDate(Fdate);
                                    friendsModel.setFirebaseToken(FFirebaseToken);
                                    friendsModel.setDeviceType(FDeviceType);

                                    // Ids are compared as exact strings.
                                    if (friendsModel.getId().equals(userInfo.getUserId())) {
                                        // The logged-in user is not added to the friend list
                                    } else {
                                        mList.add(friendsModel);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Returns without notifying the adapters or updating
                                    // visibility; the finally below still runs.
                                    return;
                                }
                            }

                        }
                    }

                    // The request adapter is notified too, because its list was just cleared.
                    friendRequestsListAdapter.notifyDataSetChanged();
                    friendListAdapter.notifyDataSetChanged();

                    if (mList.size() > 0) {
                        TxtNoFriends.setVisibility(View.GONE);
                    } else {
                        TxtNoFriends.setVisibility(View.VISIBLE);
                    }

                    if (mListRequests.size() > 0) {
                        LayFriendRequests.setVisibility(View.VISIBLE);
                    } else {
                        LayFriendRequests.setVisibility(View.GONE);
                    }

                    if (mListRequestsDummy.size() > 1) {
                        LayViewAllRequests.setVisibility(View.VISIBLE);
                    } else {
                        LayViewAllRequests.setVisibility(View.GONE);
                    }

                    // A successful cached response always sets this to 0, since requests are
                    // cleared above and never parsed here.
                    TxtFriendsCount.setText("" + mListRequestsDummy.size());

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                if (mList.size() > 0) {
                    TxtNoFriends.setVisibility(View.GONE);
                } else {
                    TxtNoFriends.setVisibility(View.VISIBLE);
                }

                if (mListRequests.size() > 0) {
                    LayFriendRequests.setVisibility(View.VISIBLE);
                } else {
                    LayFriendRequests.setVisibility(View.GONE);
                }

                if (mListRequestsDummy.size() > 1) {
                    LayViewAllRequests.setVisibility(View.VISIBLE);
                } else {
                    LayViewAllRequests.setVisibility(View.GONE);
                }

                TxtFriendsCount.setText("" + mListRequestsDummy.size());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when parsing throws or returns early. setData then starts FriendsListApi,
            // which turns the indicator on again while the network reply is pending.
            hideSwipeRefreshLayout();
        }
    }

}
