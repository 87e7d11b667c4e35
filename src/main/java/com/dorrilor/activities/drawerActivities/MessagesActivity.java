/*
 * Lists the signed-in user's chat rooms and lets the user search, refresh and delete them.
 * onCreate loads the saved user and sets the toolbar, then builds the adapter over two ListFriend
 * lists and starts loading. Loading is a two-stage Firebase chain: getListFriendUId reads
 * Friends/<userId> once and keeps rooms whose ChatStatus is "true" in listFriendID.
 * getAllFriendInfo then reads Users/<id> for each room in turn, adds a Friend to both lists, and
 * finally notifies the adapter and hides the spinner. Pull to refresh and a finished delete both
 * clear every list and the adapter's static online maps before running the chain again.
 */
package com.dorrilor.activities.drawerActivities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.andexert.library.RippleView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorrilor.R;
import com.dorrilor.activities.HomeActivity;
import com.dorrilor.adapters.ListFriendsAdapter;
import com.dorrilor.backgroundThreads.DeleteAllTheMessagesOfChat;
import com.dorrilor.database.PrefData;
import com.dorrilor.firebaseModels.Friend;
import com.dorrilor.firebaseModels.FriendMessageRoom;
import com.dorrilor.firebaseModels.ListFriend;
import com.dorrilor.models.UserInfo;
import com.dorrilor.services.FirebaseChatUtils;
import com.dorrilor.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

import net.cachapa.expandablelayout.ExpandableLayout;

public class MessagesActivity extends AppCompatActivity {

    //intent
    public int ACTION_START_CHAT = 1;

    //Widgets
    private ExpandableLayout ExpandLaySearch;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayout LayNoMessages;
    private RippleView mRippleSearch;
    private EditText mEditTextSearch;

    //list
    private ListFriend dataListFriend = null;
    /**
     * Receives the same Friend objects as dataListFriend; both are handed to the adapter and
     * cleared together.
     */
    private ListFriend dataListFriendClone = null;
    /**
     * Filled by getListFriendUId and walked by index in getAllFriendInfo; it is appended to, so it
     * must be cleared before each reload or rooms would be fetched twice.
     */
    private ArrayList<FriendMessageRoom> listFriendID = new ArrayList<>();

    private ListFriendsAdapter adapter;

    //utils
    private UserInfo userInfo = null;

    private Toolbar mToolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);


        userInfo = PrefData.getSaveUserInfoPref(MessagesActivity.this);

        // This branch is always taken, since both fields start null on each new instance.
        if(dataListFriend == null)
        {
            dataListFriend = new ListFriend();
            dataListFriendClone = new ListFriend();
        }

        try
        {
            setToolbar();

        }catch (Exception ex){
            ex.printStackTrace();
        }

        try
        {
            setWidgets();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set true here and false in onPause, so the flag holds only while this screen is in the
        // foreground.
        PrefData.setBooleanPrefs(MessagesActivity.this, "key_is_chat_notification_screen_opened",true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PrefData.setBooleanPrefs(MessagesActivity.this, "key_is_chat_notification_screen_opened",false);
    }

    @Override
    protected void onStart() {
        // Reports the user as online on every start, before the framework's onStart runs.
        FirebaseChatUtils.updateUserStatus(MessagesActivity.this,true);
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // When this is the only activity in its task, HomeActivity is started first so that back
        // lands there instead of closing the task.
        if(isTaskRoot())
        {
            Intent intent = new Intent(MessagesActivity.this, HomeActivity.class);
            startActivity(intent);
        }

        super.onBackPressed();
    }

    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception{
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Add back button in actionbar

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessagesActivity.this.onBackPressed();
            }
        });

        final TextView mToolbarCustomTitle = (TextView)findViewById(R.id.toolbar_title);
        // A zero delay still posts to the end of the message queue, so the widths are read after
        // layout has measured them. Example: a 1080 px toolbar and a 900 px title give a
        // difference of 180, extra of 360 and a title width of 720.
        mToolbar.postDelayed(new Runnable() {

            @Override
            public void run() {
                int toolbarWidth = mToolbar.getWidth();
                int titleWidth = mToolbarCustomTitle.getWidth();

                int differenceWidth = toolbarWidth - titleWidth;
                if (differenceWidth > 0)
                {
                    int extraWidth = differenceWidth * 2;
                    mToolbarCustomTitle.setMinimumWidth(toolbarWidth - extraWidth);
                    mToolbarCustomTitle.getLayoutParams().width = toolbarWidth - extraWidth;
                }
            }
        }, 0);

    }

    private void setWidgets() throws  Exception
    {
        ExpandLaySearch = (ExpandableLayout)findViewById(R.id.ExpandLaySearch);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);

        mRippleSearch = (RippleView)findViewById(R.id.mRippleSearch);
        LayNoMessages = (LinearLayout)findViewById(R.id.LayNoMessages);
        mEditTextSearch = (EditText)findViewById(R.id.mEditTextSearch);

        // setData runs first so the adapter exists before the listeners are attached; the
        // TextWatcher still checks for null.
        setData();
        setListeners();
    }

    private void setListeners()
    {
        // Refresh throws away everything loaded and tells the adapter, so old rows vanish at once.
        // It then clears the adapter's static online maps and reloads from Friends.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                if (LayNoMessages.getVisibility() == View.VISIBLE)
                {
                    LayNoMessages.setVisibility(View.GONE);
                }

                listFriendID.clear();
                dataListFriend.getListFriend().clear();
                dataListFriendClone.getListFriend().clear();
                adapter.notifyDataSetChanged();
                // These maps are static on ListFriendsAdapter, so they outlive any one adapter and
                // must be cleared by hand.
                ListFriendsAdapter.mapQueryOnline.clear();
                ListFriendsAdapter.mapChildListenerOnline.clear();
                getListFriendUId();

            }
        });

        mRippleSearch.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                if(ExpandLaySearch.isExpanded())
                {
                    // Collapsing also hides the keyboard and empties the field; the empty text
                    // reaches the TextWatcher, which calls filter with an empty string.
                    ExpandLaySearch.collapse();
                    Utilities.hideKeyboard(MessagesActivity.this,mEditTextSearch);
                    mEditTextSearch.setText("");
                }
                else
                {
                    ExpandLaySearch.expand();
                }
            }
        });

        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(adapter!= null) {
                    // Runs on every keystroke with the whole current text.
                    adapter.filter(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setData()
    {
        adapter= new ListFriendsAdapter(this,dataListFriend,dataListFriendClone);
        adapter.setOnItemDeleteListener(new ListFriendsAdapter.onItemDeleteListener() {
            @Override
            public void setOnItemDeleteListener(int pos)
            {
                // pos indexes dataListFriend, the list the adapter was built on.
                deleteChatRoomAlertDialog(dataListFriend.getListFriend().get(pos),pos);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);

        getListFriendUId();
    }

    /**
     * Reads the Friends entry once; this does not keep listening for changes. When offline it
     * shows a snackbar and stops any spinner a pull to refresh started; the lists are left as they
     * are.
     */
    private void getListFriendUId(){
        if(!Utilities.isNetworkAvailable(MessagesActivity.this))
        {
            Utilities.showSnackBar((CoordinatorLayout)findViewById(R.id.coordinatorLayout),getString(R.string.please_check_your_internet_connection));
            hideProgressBar();
            return;
        }

        // The spinner turns on here; the paths below turn it off through hideProgressBar.
        showProgressBar();
        FirebaseDatabase.getInstance().getReference().child("Friends/" + userInfo.getUserId()).addListenerForSingleValueEvent( new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {

                    if(dataSnapshot.getValue() != null )
                    {
                        // The snapshot is a map from child key to a map holding UserID,
                        // MessageRoomID and ChatStatus as strings. A child of another shape throws
                        // a ClassCastException, which is caught below and ends the load, with any
                        // rooms already added left in listFriendID.
                        HashMap<String,Object> map1 = (HashMap<String,Object>)dataSnapshot.getValue();
                        for(Object key: map1.keySet())
                        {
                            HashMap<String,Object> map = (HashMap<String,Object>)map1.get(key.toString());
                            String userID = (String)map.get("UserID");
                            String MessageRoomID = (String)map.get("MessageRoomID");
                            String chatStatus = (String)map.get("ChatStatus");

                            // Only the exact string "true" counts; a missing or different status
                            // skips the room.
                            if(chatStatus!= null && chatStatus.equals("true"))
                            {
                                FriendMessageRoom friendRoom = new FriendMessageRoom();
                                friendRoom.setUserID(userID);
                                friendRoom.setMessageRoomID(MessageRoomID);
                                listFriendID.add(friendRoom);
                            }
                        }
                        // Runs even when no room qualified: index 0 then equals size 0, so the
                        // adapter is notified and the spinner hidden at once.
                        getAllFriendInfo(0);
                    }
                    else
                    {
                        // With no Friends entry the lists stay empty, so hideProgressBar shows the
                        // no-messages layout.
                        hideProgressBar();
                    }
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                    hideProgressBar();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                hideProgressBar();
            }
        });
    }

    /**
     * Fetches one user per call and calls itself from the callback with the next index, so only
     * one read is in flight at a time. Rows are added in listFriendID order, which follows the
     * HashMap's iteration order. With three rooms it reads indexes 0, 1 and 2, then stops at index
     * 3, which equals the size.
     */
    private void getAllFriendInfo(final int index)
    {
        if(index == listFriendID.size())
        {
            notifyAdapterAndHideProgressBar();
        }
        else
        {
            final FriendMessageRoom friendMessageRoom = listFriendID.get(index);

            if(!Utilities.isNetworkAvailable(MessagesActivity.this))
            {
                Utilities.showSnackBar((CoordinatorLayout)findViewById(R.id.coordinatorLayout),getString(R.string.please_check_your_internet_connection));
                // Going offline midway shows the friends fetched so far and ends the chain.
                notifyAdapterAndHideProgressBar();
                return;
            }

            FirebaseDatabase.getInstance().getReference().child("Users/" + friendMessageRoom.getUserID()).addListenerForSingleValueEvent( new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // A missing Users entry adds nothing, but the chain still moves on to the next
                    // index.
                    if(dataSnapshot != null )
                    {
                        if(dataSnapshot.getValue() != null)
                        {
                            Friend friend = new Friend();

                            HashMap<String,Object> friendMap = (HashMap<String,Object>)dataSnapshot.getValue();
                            friend.name = (String)friendMap.get("name");
                            friend.email = (String)friendMap.get("email");
                            friend.avata = (String)friendMap.get("profilePicUrl");
                            friend.id = friendMessageRoom.getUserID();
                            friend.idRoom = friendMessageRoom.getMessageRoomID();

                            dataListFriend.getListFriend().add(friend);
                            // The same object goes into both lists, so a change to a Friend shows
                            // in both.
                            dataListFriendClone.getListFriend().add(friend);

                        }
                    }

                    getAllFriendInfo(index + 1);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                    // A cancelled read ends the chain and shows the friends gathered so far.
                    notifyAdapterAndHideProgressBar();

                }
            });
        }

    }

    private void notifyAdapterAndHideProgressBar()
    {
        // The adapter is notified only once, when the chain stops, so rows appear together rather
        // than one by one.
        adapter.notifyDataSetChanged();

        hideProgressBar();
    }

    private void showProgressBar()
    {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    private void hideProgressBar()
    {
        mSwipeRefreshLayout.setRefreshing(false);

        // The empty layout and the search button are both decided from the size of the displayed
        // list.
        int size = dataListFriend.getListFriend().size();

        if (size > 0)
        {
            LayNoMessages.setVisibility(View.GONE);

            // The search button appears only for more than six chats: seven shows it, six hides
            // it.
            if(size > 6)
            {
                mRippleSearch.setVisibility(View.VISIBLE);
            }
            else
            {
                mRippleSearch.setVisibility(View.GONE);
            }

        }
        else
        {
            LayNoMessages.setVisibility(View.VISIBLE);
            mRippleSearch.setVisibility(View.GONE);
        }

        // Logs the size at error level on every call.
        Log.e("list size ", ""+ dataListFriend.getListFriend().size()    );
    }

    private void deleteChatRoomAlertDialog(final Friend friend, final int posi)
    {

        // Asks before deleting; the message ends with the friend's name.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.delete_chat))
                .setMessage(getResources().getString(R.string.do_you_really_want_to_delete) + " " + friend.name + " ?")
                .setPositiveButton(getResources().getString(R.string.yes_str), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        DeleteAllTheMessagesOfChat  deleteAllTheMessagesOfChat = new DeleteAllTheMessagesOfChat(MessagesActivity.this, friend, posi);
                        // On completion the screen reloads the same way as pull to refresh; the
                        // pos argument is not used.
                        deleteAllTheMessagesOfChat.setOnCompletionListener(new DeleteAllTheMessagesOfChat.onCompletionListener() {
                            @Override
                            public void setOnCompleteListeners(int pos) {

                                if (LayNoMessages.getVisibility() == View.VISIBLE)
                                {
                                    LayNoMessages.setVisibility(View.GONE);
                                }

                                listFriendID.clear();
                                dataListFriend.getListFriend().clear();
                                dataListFriendClone.getListFriend().clear();
                                adapter.notifyDataSetChanged();
                                ListFriendsAdapter.mapQueryOnline.clear();
                                ListFriendsAdapter.mapChildListenerOnline.clear();
                                getListFriendUId();

                            }
                        });

                        // DeleteAllTheMessagesOfChat is a Runnable run on a new thread, so the
                        // dialog's click returns at once.
                        Thread th = new Thread(deleteAllTheMessagesOfChat);
                        th.start();

                    }
                })
                .setNegativeButton(getResources().getString(R.string.no_str), new DialogInterface.OnClickListener()
                {
                    // No does nothing further; the dialog closes on its own.
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                })
                .show();
    }

}
