/*
 * Shows the signed-in user's notifications from the Firebase Realtime Database in a
 * pull-to-refresh list, and sends a tap on a row to the screen that matches it. onCreate loads the
 * saved user and builds the toolbar and widgets, and setData starts the first load; later loads
 * come from the swipe gesture. getAllNotificationsList first reads the user's Notifications node
 * once to see whether it exists. It then attaches a child listener on the last 20 children, which
 * appends rows to mList and marks changed ones read, while contains keeps one row per node key.
 * The click handler picks a helper by the notification's Type; most helpers parse the JSON in its
 * Data field, start the target activity and then run UpdateNotificationStatus on a new thread.
 */
package com.dorrilor.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.dorrilor.R;
import com.dorrilor.activities.drawerActivities.ChatActivity;
import com.dorrilor.activities.drawerActivities.FriendsActivity;
import com.dorrilor.adapters.NotificationsAdapter;
import com.dorrilor.backgroundThreads.UpdateNotificationStatus;
import com.dorrilor.database.PrefData;
import com.dorrilor.models.EventsModel;
import com.dorrilor.models.FriendsModel;
import com.dorrilor.models.NotificationsModel;
import com.dorrilor.models.PublicChatModel;
import com.dorrilor.models.UserInfo;
import com.dorrilor.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mList indexes line up with adapter positions, and both the click handler and the notify calls in
 * the child listener rely on that.
 */
public class NotificationsActivity extends AppCompatActivity {

    /* Widgets */
    private Dialog dialogWithTitle;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Empty-state view, made visible by notifyAdapterAndHideSwipeLayout when mList is empty and
     * hidden again by onChildAdded once a row exists.
     */
    private LinearLayout LayNoNotifications;
    /**
     * Its user id builds the Notifications/<id> path and the chat room key, so it must be loaded
     * before the first call to getAllNotificationsList.
     */
    private UserInfo userInfo;

    /* Variables */
    private ArrayList<NotificationsModel> mList = new ArrayList<>();
    private NotificationsAdapter notificationsAdapter;

    private NotificationsModel notificationsModel;
    /**
     * Query for the last 20 notification children; it is assigned in the same step as
     * mNotificationsListener, so it is non-null whenever that listener is.
     */
    private Query mNotificationsQuery;
    /**
     * Listener currently attached to mNotificationsQuery; null before the first load that finds
     * data and after onDestroy.
     */
    private ChildEventListener mNotificationsListener;

    /**
     * userInfo stays null until onCreate reads it from preferences.
     */
    public NotificationsActivity(){
        userInfo = null;
    }

    /**
     * setContentView runs before the view lookups in setToolbar and setWidgets. userInfo and the
     * wait dialog are set before setWidgets because setWidgets ends by starting a load that reads
     * userInfo.getUserId(). The two setup steps sit in separate try blocks, so a failure in one
     * does not skip the other.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_notifications);
        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));
        Utilities.LoadInterstitialAd(this);
        userInfo = PrefData.getSaveUserInfoPref(this);
        dialogWithTitle = Utilities.getDialogWithTitle(this);
        try {
            setToolbar();
        } catch (Exception e) {e.printStackTrace();}
        try {
            setWidgets();
        } catch (Exception e) {e.printStackTrace();}
        // The banner is requested last, after the layout and widgets are in place.
        Utilities.loadBannerAds(this);
    }

    @Override
    protected void onDestroy() {
        // Detaching the child listener stops Firebase callbacks from reaching this destroyed
        // activity's views. Nulling it makes a repeated call here do nothing.
        if (mNotificationsListener != null) {
            mNotificationsQuery.removeEventListener(mNotificationsListener);
            mNotificationsListener = null;
        }
        super.onDestroy();
    }

    /**
     * The suppression covers the restricted setDefaultDisplayHomeAsUpEnabled call below.
     */
    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception {
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        // The built-in title is blanked; the layout's own toolbar_title TextView carries the title
        // instead.
        getSupportActionBar().setTitle("");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow behaves like the system back button.
                onBackPressed();
            }
        });
        final TextView mToolbarCustomTitle = (TextView)findViewById(R.id.toolbar_title);
        // A zero-delay post runs after the pending layout pass; before layout, getWidth returns 0
        // for both views.
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                int toolbarWidth = mToolbar.getWidth();
                int mTitleViewWidth = mToolbarCustomTitle.getWidth();
                // The gap is the toolbar width minus the title width, and the title is resized
                // only when the title is narrower than the toolbar.
                int mDifference = toolbarWidth-mTitleViewWidth;
                if (mDifference>0) {
                    // The new width is the toolbar width minus twice the gap, which equals twice
                    // the title width minus the toolbar width. For a 1080 toolbar and an 800
                    // title, the gap is 280 and the new width is 520.
                    int mFinalWidth = toolbarWidth-(mDifference*2);
                    mToolbarCustomTitle.setMinimumWidth(mFinalWidth);
                    // The layout params width takes effect on the view's next layout pass.
                    mToolbarCustomTitle.getLayoutParams().width = mFinalWidth;
                }

            }
        }, 0);
    }

    /**
     * Views are looked up before setListeners and setData use them; setData also starts the first
     * load.
     */
    private void setWidgets() throws Exception {
        LayNoNotifications = (LinearLayout)findViewById(R.id.LayNoNotifications);
        mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        mRecyclerView = (RecyclerView)findViewById(R.id.mRecyclerView);
        setListeners();
        setData();
    }

    private void setListeners() throws Exception {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull gesture reruns the full load. The child listener is replaced, and
                // contains prevents rows already in mList from being added twice.
                getAllNotificationsList();
            }
        });
    }

    /**
     * Builds the adapter over mList, wires tap routing, configures the list and starts the first
     * load.
     */
    private void setData() {
        notificationsAdapter = new NotificationsAdapter(NotificationsActivity.this,mList);
        notificationsAdapter.setOnClickListener(new NotificationsAdapter.onClickListener() {
            @Override
            public void setOnItemClickListener(int position) {
                // position is an adapter position and is used directly as an index into mList.
                NotificationsModel model = mList.get(position);
                String type = model.getType();
                // onChildAdded stores an empty Type when the field is missing, so such rows do
                // nothing on tap.
                if (type.length() > 0){
                    // Built for every non-empty type, but only the branches that pass it to a
                    // helper or thread run it. The default branch drops it, so unknown types stay
                    // unread.
                    UpdateNotificationStatus updateNotificationStatus = new UpdateNotificationStatus(NotificationsActivity.this,model.getNodeKey());
                    // Each event type opens the same detail screen from Data; comment, post-added
                    // and post-comment types open the topic screen.
                    switch (type) {
                        case "commentLike":
                            IntentToTopicComment(model.getData(),updateNotificationStatus);
                            break;
                        case "eventBook":
                            IntentToEventDetail(model.getData(),updateNotificationStatus);
                            break;
                        case "eventCancel":
                            IntentToEventDetail(model.getData(),updateNotificationStatus);
                            break;
                        case "eventCreate":
                            IntentToEventDetail(model.getData(),updateNotificationStatus);
                            break;
                        case "eventEdit":
                            IntentToEventDetail(model.getData(),updateNotificationStatus);
                            break;
                        case "eventDelete":
                            // This branch opens no screen and only marks the notification read,
                            // through a second runner built from the same node key.
                            String key = model.getNodeKey();
                            if (key != null){
                                UpdateNotificationStatus updateStatus = new UpdateNotificationStatus(NotificationsActivity.this,key);
                                new Thread(updateStatus).start();
                            }
                            break;
                        case "ChatNotification":
                            IntentToChatActivity(model.getData(),updateNotificationStatus);
                            break;
                        case "PostAdded":
                            IntentToTopicComment(model.getData(),updateNotificationStatus);
                            break;
                        case "PostComment":
                            IntentToTopicComment(model.getData(),updateNotificationStatus);
                            break;
                        case "FriendRequestAccept":
                            IntentToProfileDetail(model.getData(),updateNotificationStatus);
                            break;
                        case "FriendRequest":
                            // Friend requests open the friends list without parsing Data, then
                            // mark the notification read.
                            Intent intent = new Intent(NotificationsActivity.this, FriendsActivity.class);
                            startActivity(intent);
                            new Thread(updateNotificationStatus).start();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        mLayoutManager = new LinearLayoutManager(this);
        // With reverse layout and stack-from-end, the highest index, which is the last row added,
        // is drawn at the top.
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(notificationsAdapter);
        // The first load runs only after the adapter and layout manager are attached, so inserts
        // have a list to draw into.
        getAllNotificationsList();
    }

    private void showDialog(final String title) {
        // runOnUiThread lets this be called from any thread; it does nothing if the dialog was
        // never built.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialogWithTitle!=null) {
                    TextView TxtTitle = (TextView)dialogWithTitle.findViewById(R.id.TxtTitle);
                    TxtTitle.setText(title);
                    dialogWithTitle.show();
                }
            }
        });
    }

    private void hideDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The isShowing check makes extra calls harmless; every branch of the chat lookup
                // calls this.
                if (dialogWithTitle!=null && dialogWithTitle.isShowing()) {
                    dialogWithTitle.dismiss();
                }
            }
        });
    }

    private void showSwipeRefreshLayout() {
        // Both spinner helpers check the current state, so calling them again has no effect.
        if (mSwipeRefreshLayout!=null && !mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    private void hideSwipeRefreshLayout() {
        if (mSwipeRefreshLayout!=null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Called on empty results, errors and cancellations. It makes the empty-state view visible
     * only when mList has no rows, stops the spinner and leaves any rows already loaded on screen.
     */
    private void notifyAdapterAndHideSwipeLayout() {
        if (mList.size() == 0){
            LayNoNotifications.setVisibility(View.VISIBLE);
        }
        hideSwipeRefreshLayout();
    }

    private void getAllNotificationsList() {
        // With no network, a snackbar is shown and the spinner, which a pull gesture may have
        // started, is stopped; no query is made.
        if (!Utilities.isNetworkAvailable(getApplicationContext())) {
            Utilities.showSnackBar((CoordinatorLayout)findViewById(R.id.coordinatorLayout),getString(R.string.please_check_your_internet_connection));
            hideSwipeRefreshLayout();
            return;
        }
        showSwipeRefreshLayout();
        // A one-time read of the whole node decides between the empty state and attaching the live
        // child listener.
        FirebaseDatabase.getInstance().getReference().child("Notifications/" + userInfo.getUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Every load that finds data replaces the child listener, so the same
                    // child can be delivered more than once. The key check in onChildAdded keeps
                    // one row per node key.
                    if (mNotificationsListener != null) {
                        mNotificationsQuery.removeEventListener(mNotificationsListener);
                    }
                    // limitToLast(20) makes Firebase deliver the 20 children with the highest
                    // keys, in ascending key order, and then any newer ones as they arrive.
                    mNotificationsQuery = FirebaseDatabase.getInstance().getReference()
                            .child("Notifications/" + userInfo.getUserId())
                            .limitToLast(20);
                    // addChildEventListener returns the listener it registered; it is stored so
                    // the next reload and onDestroy can detach it.
                    mNotificationsListener = mNotificationsQuery
                            .addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, @Nullable String s) {
                            try {
                                if (dataSnapshot.getValue()!=null) {
                                    // A child that is not a map fails this cast. A field that
                                    // holds a non-string value fails its String assignment below.
                                    // Both cases land in the catch and skip the row.
                                    HashMap<String,String> map = (HashMap<String, String>) dataSnapshot.getValue();
                                    // Missing fields become empty strings, so the model and the
                                    // click handler never see null for these fields.
                                    String title = (map.get("Title")!=null)? map.get("Title"):"";
                                    String descriptions = (map.get("Descriptions")!=null)? map.get("Descriptions"):"";
                                    String data = (map.get("Data")!=null)? map.get("Data"):"";
                                    String dateTimeUTC = (map.get("DateTimeUTC")!=null)? map.get("DateTimeUTC"):"";
                                    String isRead = (map.get("isRead")!=null)? map.get("isRead"):"";
                                    String userId = (map.get("sendByUserId")!=null)? map.get("sendByUserId"):"";
                                    String type = (map.get("Type")!=null)? map.get("Type"):"";
                                    String userName = (map.get("userName")!=null)? map.get("userName"):"";
                                    NotificationsModel model = new NotificationsModel();
                                    model.setNodeKey(dataSnapshot.getKey());
                                    model.setTitle(title);
                                    model.setDescriptions(descriptions);
                                    model.setData(data);
                                    // The stored UTC timestamp is converted to local time, and the
                                    // result is concatenated into a string for the model.
                                    model.setDateTimeUTC(""+ Utilities.getUTCToLocalDate(dateTimeUTC));
                                    model.setIsRead(isRead);
                                    model.setType(type);
                                    model.setSendByUserId(userId);
                                    model.setUserName(userName);

                                    // The node key is the identity check. A child delivered again
                                    // after a reload is skipped, but the code below still runs for
                                    // it.
                                    if(!contains(mList,dataSnapshot.getKey())) {
                                        mList.add(model);
                                        // The insert is notified at the last index, and the scroll
                                        // keeps that newest row, drawn at the top, in view.
                                        notificationsAdapter.notifyItemInserted(mList.size() - 1);
                                        mLayoutManager.scrollToPosition(mList.size() - 1);
                                    }

                                    // Hides the empty-state view that an earlier empty load may
                                    // have shown.
                                    if (mList.size() > 0 && LayNoNotifications.getVisibility() == View.VISIBLE) {
                                        LayNoNotifications.setVisibility(View.GONE);
                                    }
                                    // The spinner stops after the first child arrives, not after
                                    // the whole batch.
                                    hideSwipeRefreshLayout();
                                }
                                else {
                                    notifyAdapterAndHideSwipeLayout();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                notifyAdapterAndHideSwipeLayout();
                            }
                        }

                        @Override
                        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                            try {
                                if (dataSnapshot.getValue()!=null) {
                                    int mLength = mList.size();
                                    for (int i=0;i<mLength;i++){
                                        NotificationsModel model = mList.get(i);
                                        if (model.getNodeKey().equals(dataSnapshot.getKey())){
                                            model.setIsRead("true");
                                            mList.set(i,model);
                                            notificationsAdapter.notifyItemChanged(i);
                                            break;
                                        }
                                    }
                                }
                                else {
                                    notifyAdapterAndHideSwipeLayout();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                notifyAdapterAndHideSwipeLayout();
                            }
                        }

                        // Removed and moved children leave mList unchanged.
                        @Override
                        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                        }

                        @Override
                        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            notifyAdapterAndHideSwipeLayout();
                        }
                    });

                }
                else {
                    // No Notifications node for this user: the empty-state view is shown and no
                    // child listener is attached.
                    notifyAdapterAndHideSwipeLayout();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                notifyAdapterAndHideSwipeLayout();
            }
        });

    }

    /**
     * Linear scan comparing each row's node key with the given key. For keys a, b and c in mList,
     * "b" returns true on the second item and "d" returns false after all three.
     */
    boolean contains(List<NotificationsModel> list, String name) {

        for (NotificationsModel item : list) {
            if (item.getNodeKey().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds a PublicChatModel from Data for the topic screen, passes it in a Bundle under the
     * "bundle" extra, then marks the notification read.
     */
    private void IntentToTopicComment(String data, final UpdateNotificationStatus updateNotificationStatus){
        // Null Data does nothing. An empty string reaches the JSONObject constructor, which throws
        // JSONException, and that is caught, so nothing opens.
        if (data != null){
            try {
                JSONObject mObject = new JSONObject(data);
                String forum = (!mObject.isNull("forum"))? mObject.getString("forum"):"";
                String date = (!mObject.isNull("date"))? mObject.getString("date"):"";
                String image = (!mObject.isNull("image"))? mObject.getString("image"):"";
                // A count that is present but not numeric makes getInt throw JSONException, so no
                // screen opens and the notification stays unread.
                int count = (!mObject.isNull("count"))? mObject.getInt("count"):0;
                String description = (!mObject.isNull("description"))? mObject.getString("description"):"";
                String postid = (!mObject.isNull("postid"))? mObject.getString("postid"):"";
                String id = (!mObject.isNull("id"))? mObject.getString("id"):"";
                String title = (!mObject.isNull("title"))? mObject.getString("title"):"";
                String userid = (!mObject.isNull("userid"))? mObject.getString("userid"):"";
                String username = (!mObject.isNull("username"))? mObject.getString("username"):"";
                PublicChatModel model = new PublicChatModel();
                model.setPostid(postid);
                model.setId(id);
                model.setTitle(title);
                model.setDescription(description);
                model.setForum(forum);
                model.setUserid(userid);
                model.setDate(date);
                model.setUsername(username);
                model.setImage(image);
                model.setCommentCount(count);
                Bundle bundle = new Bundle();
                // The model is stored under "intent_model" inside the Bundle, and the Bundle
                // itself goes in the "bundle" extra.
                bundle.putSerializable("intent_model",model);
                Intent intent = new Intent(NotificationsActivity.this, TopicDetailActivity.class);
                intent.putExtra("bundle",bundle);
                startActivity(intent);
                // Marking read happens only after startActivity returns, so a parse failure above
                // leaves the notification unread.
                new Thread(updateNotificationStatus).start();
            } catch (JSONException e) {e.printStackTrace();}
        }
    }

    /**
     * Opens a one-to-one chat only when its message room already exists in the database; otherwise
     * a snackbar explains that it is unavailable.
     */
    private void IntentToChatActivity(String data,final UpdateNotificationStatus updateNotificationStatus) {
        if (data != null && data.length() > 0) {
            try {
                // The wait dialog is shown before parsing and is hidden when parsing fails or the
                // room lookup finishes.
                showDialog(getString(R.string.please_wait_str));
                JSONObject mObject = new JSONObject(data);
                String id = (!mObject.isNull("id"))? mObject.getString("id"):"";
                String name = (!mObject.isNull("name"))? mObject.getString("name"):"";
                String image = (!mObject.isNull("image"))? mObject.getString("image"):"";
                try {
                    // The room key is the current user's id, an underscore, then the sender id
                    // from Data; user "A" and sender "B" give "A_B".
                    String roomKey = (userInfo.getUserId()+"_"+ id);
                    Bundle bundle = new Bundle();
                    ArrayList<CharSequence> idsList = new ArrayList<>();
                    idsList.add(id);
                    // The friend id goes in a one-element list under intent_key_friend_id,
                    // alongside the room id, name and image.
                    bundle.putCharSequenceArrayList("intent_key_friend_id", idsList);
                    bundle.putString("intent_key_room_id", roomKey);
                    bundle.putString("intent_key_friend_name", name);
                    bundle.putString("intent_key_image", image);

                    // A one-time read of Messages/<roomKey> checks that the room exists before the
                    // chat screen opens; the Bundle is built before the read and captured by the
                    // callback.
                    FirebaseDatabase.getInstance().getReference().child("Messages/" + roomKey).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if(dataSnapshot.exists()){
                                hideDialog();
                                Intent chatIntent = new Intent(NotificationsActivity.this,ChatActivity.class);
                                chatIntent.putExtra("bundle",bundle);
                                startActivity(chatIntent);
                                // The notification is marked read only when the chat actually
                                // opens.
                                new Thread(updateNotificationStatus).start();
                            }
                            else {
                                hideDialog();
                                Utilities.showSnackBar((CoordinatorLayout)findViewById(R.id.coordinatorLayout), getString(R.string.sorry_chat_not_available));
                            }
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            hideDialog();
                            // On a cancelled read, Firebase's error message is shown in the
                            // snackbar as it is.
                            Utilities.showSnackBar((CoordinatorLayout)findViewById(R.id.coordinatorLayout), databaseError.getMessage());
                        }
                    });
                }
                catch (Exception e){e.printStackTrace(); hideDialog();}
            } catch (JSONException e) {e.printStackTrace(); hideDialog();}
        }
    }

    /**
     * Opens the member detail screen from only the id and image in Data.
     */
    private void IntentToProfileDetail(String data,final UpdateNotificationStatus updateNotificationStatus) {
        if (data != null && data.length() > 0) {
            try {
                JSONObject mObject = new JSONObject(data);
                String id = (!mObject.isNull("id"))? mObject.getString("id"):"";
                String image = (!mObject.isNull("image"))? mObject.getString("image"):"";
                FriendsModel model = new FriendsModel();
                model.setId(""+id);
                // Every field Data does not carry is set to an empty string rather than left
                // unset.
                model.setUsername("");
                model.setEmail("");
                model.setName("");
                model.setDob("");
                model.setGender("");
                model.setMaritalStatus("");
                model.setLookingFor("");
                model.setCountry("");
                model.setCity("");
                model.setStatus("");
                model.setImage(image);
                model.setDate("");
                Intent mIntent = new Intent(this, MemberDetailActivity.class);
                // The model is passed directly as the "extra_intent_value" extra, not wrapped in a
                // Bundle as the other helpers do.
                mIntent.putExtra("extra_intent_value",model);
                startActivity(mIntent);
                new Thread(updateNotificationStatus).start();
            } catch (JSONException e) {e.printStackTrace();}
        }
    }

    /**
     * Copies every event field from Data into an EventsModel, with missing or null keys becoming
     * empty strings. It then opens the event detail screen and marks the notification read.
     */
    private void IntentToEventDetail(String data,final UpdateNotificationStatus updateNotificationStatus) {
        if (data != null && data.length() > 0) {
            try {
                JSONObject mObject = new JSONObject(data);
                String id = !mObject.isNull("id")?mObject.getString("id"):"";
                String EventLocationName = (!mObject.isNull("EventLocationName"))? mObject.getString("EventLocationName"):"";
                String Address = (!mObject.isNull("Address"))? mObject.getString("Address"):"";
                String City = (!mObject.isNull("City"))? mObject.getString("City"):"";
                String State = (!mObject.isNull("State"))? mObject.getString("State"):"";
                String Zipcode = (!mObject.isNull("Zipcode"))? mObject.getString("Zipcode"):"";
                String Country = (!mObject.isNull("Country"))? mObject.getString("Country"):"";

                String StartTime = (!mObject.isNull("StartTime"))? mObject.getString("StartTime"):"";
                String EndTime = (!mObject.isNull("EndTime"))? mObject.getString("EndTime"):"";
                String StartDate = (!mObject.isNull("StartDate"))? mObject.getString("StartDate"):"";
                String EndDate = (!mObject.isNull("EndDate"))? mObject.getString("EndDate"):"";
                String DressCode = (!mObject.isNull("DressCode"))? mObject.getString("DressCode"):"";
                String EventDescription = (!mObject.isNull("EventDescription"))? mObject.getString("EventDescription"):"";

                String BookingName = (!mObject.isNull("BookingName"))? mObject.getString("BookingName"):"";
                String BookingDescription = (!mObject.isNull("BookingDescription"))? mObject.getString("BookingDescription"):"";
                String BookingPrice = (!mObject.isNull("BookingPrice"))? mObject.getString("BookingPrice"):"";
                String TotalSpace = (!mObject.isNull("TotalSpace"))? mObject.getString("TotalSpace"):"";

                String image = (!mObject.isNull("image"))? mObject.getString("image"):"";
                String CreateDate = (!mObject.isNull("CreateDate"))? mObject.getString("CreateDate"):"";
                String UserId = (!mObject.isNull("UserId"))? mObject.getString("UserId"):"";
                String username = (!mObject.isNull("username"))? mObject.getString("username"):"";
                String userimage = (!mObject.isNull("userimage"))? mObject.getString("userimage"):"";
                String Latitude = (!mObject.isNull("Latitude"))? mObject.getString("Latitude"):"";
                String Longitude = (!mObject.isNull("Longitude"))? mObject.getString("Longitude"):"";

                // 1 when the event was created by the current user
                int EventStatus = userInfo.getUserId().equalsIgnoreCase(UserId.trim())? 1 : 0;

                // EventStatus trims the creator id and compares it without regard to case. For
                // current user "u1" and a UserId of " U1 ", the result is 1; a different id gives
                // 0.
                EventsModel model = new EventsModel();
                model.setId(id);
                model.setEventLocationName(EventLocationName);
                model.setAddress(Address);
                model.setCity(City);
                model.setState(State);
                model.setZipcode(Zipcode);
                model.setCountry(Country);

                model.setStartTime(StartTime);
                model.setEndTime(EndTime);
                model.setStartDate(StartDate);
                model.setEndDate(EndDate);
                model.setDressCode(DressCode);
                model.setEventDescription(EventDescription);

                model.setBookingName(BookingName);
                model.setBookingDescription(BookingDescription);
                model.setBookingPrice(BookingPrice);
                model.setTotalSpace(TotalSpace);

                model.setImage(image);
                model.setCreateDate(CreateDate);
                model.setUserId(UserId);
                model.setUsername(username);
                model.setUserimage(userimage);
                model.setLatitude(Latitude);
                model.setLongitude(Longitude);
                model.setEventStatus(EventStatus);

                Bundle bundle = new Bundle();
                bundle.putSerializable("intent_value",model);
                // Every event opened from a notification sets the booked-visibility flag to true.
                bundle.putBoolean("key_visibility_booked",true);
                Intent intent = new Intent(NotificationsActivity.this, EventDetailActivity.class);
                intent.putExtra("bundle",bundle);
                startActivity(intent);
                // The status update runs on its own thread after the detail screen is started.
                new Thread(updateNotificationStatus).start();
            } catch (JSONException e) {e.printStackTrace();}
        }
    }

}
