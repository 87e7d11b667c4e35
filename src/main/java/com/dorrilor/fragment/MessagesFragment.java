/*
 * Shows the signed-in user's chat list. It reads the user's entries under Friends in Firebase
 * Realtime Database and keeps those whose ChatStatus is "true". It then loads each friend's
 * profile from Users and reads the last message of each room for a preview, before sorting and
 * refreshing the RecyclerView. Loading runs as two walks chained by callbacks: getAllFriendInfo
 * fetches one profile at a time, then hands over to addChildListenerAndSort, which visits one row
 * at a time and ends in notifyAdapterAndHideProgressBar. The walks share state kept in fields:
 * listFriendID (rooms already known), dataListFriend and dataListFriendClone (which hold the same
 * Friend objects), and the listeners that onDestroy must detach.
 */
package com.dorrilor.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorrilor.R;
import com.dorrilor.adapters.ListFriendsAdapter;
import com.dorrilor.backgroundThreads.DeleteAllTheMessagesOfChat;
import com.dorrilor.database.PrefData;
import com.dorrilor.firebaseModels.Friend;
import com.dorrilor.firebaseModels.FriendMessageRoom;
import com.dorrilor.firebaseModels.ListFriend;
import com.dorrilor.models.UserInfo;
import com.dorrilor.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class MessagesFragment extends Fragment {

    /**
     * Matched in onActivityResult; a result with this code and RESULT_OK restarts the preview walk
     * from the returned row.
     */
    public static final int REQUEST_CODE_CHAT_ACTIVITY = 90;
    /**
     * Cached root view, so a second onCreateView returns the same hierarchy and setWidgets, with
     * its listener setup and first load, runs only once.
     */
    private View view = null;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private EditText mEditTextSearch;
    private RecyclerView mRecyclerView;
    private LinearLayout LayNoMessages;
    private ListFriendsAdapter adapter;
    /**
     * Rows shown by the adapter, and the list that notifyAdapterAndHideProgressBar sorts;
     * positions used by delete and by the preview walk index into this list.
     */
    private ListFriend dataListFriend = null;
    /**
     * Every Friend appended to dataListFriend is appended here too, and preview updates write the
     * same object into both lists by indexOf; onDestroy walks this list to detach per-room
     * listeners.
     */
    private ListFriend dataListFriendClone;
    /**
     * One entry per friend user ID already taken from Friends; its size marks where newly arrived
     * entries begin on later snapshots.
     */
    private ArrayList<FriendMessageRoom> listFriendID = new ArrayList<FriendMessageRoom>();
    private UserInfo userInfo = null;
    /**
     * Set just before a chat deletion starts, so the next Friends snapshot is skipped once;
     * onDataChange then clears it.
     */
    private boolean isRemoved = false;
    /**
     * Kept together with mFriendsListener so a refresh or onDestroy can detach the previous
     * Friends listener instead of stacking another one.
     */
    private DatabaseReference mFriendsReference;
    private ValueEventListener mFriendsListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before any load, because getListFriendUId builds the Friends path from this user's
        // ID.
        userInfo = PrefData.getSaveUserInfoPref(getActivity());

        // Both lists are created together here; onDestroy and hideProgressBar dereference them
        // without a null check.
        if (dataListFriend == null) {
            dataListFriend = new ListFriend();
            dataListFriendClone = new ListFriend();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_messages, container, false);
            // Any exception from view setup is only printed, and the inflated view is still
            // returned.
            try {
                if (view != null) {
                    setWidgets(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        } else {
            return view;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The Friends listener is persistent, so it must be removed here or it keeps firing after
        // the fragment is gone.
        if (mFriendsReference != null && mFriendsListener != null) {
            mFriendsReference.removeEventListener(mFriendsListener);
        }
        // Each room has at most one child listener, stored on its Friend; these are removed as
        // well.
        for (Friend friend : dataListFriendClone.getListFriend()) {
            if (friend.databaseReference != null && friend.childEventListener != null) {
                friend.databaseReference.removeEventListener(friend.childEventListener);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHAT_ACTIVITY) {
                // Only a result with status true and a real position (not the -1 default) restarts
                // the walk; for example, position 2 refreshes rows 2 onward, then re-sorts.
                boolean status = data.getBooleanExtra("status", false);
                int itemPosition = data.getIntExtra("intent_item_position", -1);
                if (status && itemPosition != -1) {
                    addChildListenerAndSort(itemPosition);
                }
            }
        }
    }

    private void setWidgets(View view) throws Exception {
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout);
        // setData runs after all views are looked up, because it starts a load whose callbacks
        // touch the refresh layout and the empty-state layout.
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        LayNoMessages = view.findViewById(R.id.LayNoMessages);
        mEditTextSearch = view.findViewById(R.id.mEditTextSearch);
        setData();
        setListeners();
    }

    private void setListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The empty-state layout is hidden while reloading; hideProgressBar shows it again
                // if the list is still empty.
                if (LayNoMessages.getVisibility() == View.VISIBLE) {
                    LayNoMessages.setVisibility(View.GONE);
                }
                getListFriendUId();
            }
        });

        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    // Each keystroke passes the full current text to the adapter; nothing happens
                    // before the adapter exists.
                    adapter.filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setData() {

        adapter = new ListFriendsAdapter(getActivity(), dataListFriend, dataListFriendClone);

        adapter.setOnItemDeleteListener(new ListFriendsAdapter.onItemDeleteListener() {
            @Override
            public void setOnItemDeleteListener(int position) {
                // The adapter reports a position in dataListFriend, so the Friend is looked up
                // there before the dialog opens.
                deleteChatRoomAlertDialog(dataListFriend.getListFriend().get(position), position);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);

        getListFriendUId();
    }

    private void getListFriendUId() {

        // Offline, the spinner is stopped and a snackbar shown; no listener is attached, so the
        // user has to pull to refresh later.
        boolean netWorkStatus = Utilities.isNetworkAvailable(getActivity());
        if (!netWorkStatus) {
            hideProgressBar();
            if (getView() != null) {
                Utilities.showSnackBar((CoordinatorLayout) getView().findViewById(R.id.coordinatorLayout), getString(R.string.please_check_your_internet_connection));
            }
            return;
        }

        showProgressBar();

        // Detach the earlier Friends listener first, so repeated refreshes leave only one active
        // listener.
        if (mFriendsReference != null && mFriendsListener != null) {
            mFriendsReference.removeEventListener(mFriendsListener);
        }
        DatabaseReference mDatabaseMyFriendsReference = FirebaseDatabase.getInstance().getReference().child("Friends/" + userInfo.getUserId());
        mFriendsReference = mDatabaseMyFriendsReference;
        // A persistent listener: it fires once with current data and again on every change under
        // Friends/<userId>.
        mFriendsListener = mDatabaseMyFriendsReference.addValueEventListener(new ValueEventListener() {


            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // A skipped snapshot still reaches the reset below, so exactly one delivery is
                // ignored per deletion.
                if (!isRemoved) {
                    try {
                        // No Friends node means nothing to show; the spinner stops and the
                        // empty-state layout appears.
                        if (snapshot.getValue() != null) {
                            HashMap<String, Object> hashMap;

                            hashMap = (HashMap<String, Object>) snapshot.getValue();
                            Set<String> keyHashMap = hashMap.keySet();

                            boolean isComeOrUpdated = false;
                            // Index in listFriendID where the profile walk starts; it stays 0 on
                            // the first load.
                            int startIndex = 0;

                            // when friends are already loaded, only fetch the newly added ones
                            if (listFriendID.size() > 0) {
                                isComeOrUpdated = true;
                                // Example: three rooms already known and a snapshot listing five;
                                // the two new IDs are appended, and the walk fetches indices 3 and
                                // 4 only.
                                startIndex = listFriendID.size();
                            }

                            for (Object key : keyHashMap) {

                                // Each child under Friends is a map holding UserID, MessageRoomID
                                // and ChatStatus; a value of another shape throws, and the catch
                                // below stops the spinner.
                                HashMap<String, String> singleUser = (HashMap<String, String>) hashMap.get(key.toString());

                                String friendID = singleUser.get("UserID");
                                String messageRoomID = singleUser.get("MessageRoomID");
                                String chatStatus = singleUser.get("ChatStatus");

                                // Only the exact string "true" counts; a missing or other value
                                // leaves the friend out of the list.
                                if (chatStatus != null && chatStatus.equals("true")) {
                                    FriendMessageRoom friendMessageRoom = new FriendMessageRoom();
                                    friendMessageRoom.setUserID(friendID);
                                    friendMessageRoom.setMessageRoomID(messageRoomID);
                                    if (friendID != null && !friendID.equals("")) {
                                        // Dedup by user ID keeps friends loaded earlier from being
                                        // fetched and added again on later snapshots.
                                        if (!isContainFriendListItem(friendID)) {
                                            listFriendID.add(friendMessageRoom);
                                        }
                                    }
                                }
                            }


                            if (isComeOrUpdated) {
                                // The preview walk starts at the current row count, taken before
                                // any new profile is added, so only the rows this fetch appends
                                // get previews.
                                getAllFriendInfo(startIndex, isComeOrUpdated, dataListFriend.getListFriend().size());
                            } else {
                                getAllFriendInfo(0, isComeOrUpdated, 0);
                            }
                        } else {
                            hideProgressBar();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        hideProgressBar();
                    }
                }
                // Cleared after every delivery, whether or not it was processed.
                isRemoved = false;

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                hideProgressBar();
                if (getView() != null) {
                    Utilities.showSnackBar((CoordinatorLayout) getView().findViewById(R.id.coordinatorLayout), error.getMessage());
                }
            }
        });
    }

    /**
     * Linear scan by user ID over listFriendID, locked on the fragment.
     */
    private boolean isContainFriendListItem(String UserID) {

        boolean isContain = false;
        synchronized (this) {
            for (FriendMessageRoom friendMessageRoom : listFriendID) {
                if (friendMessageRoom.getUserID().equals(UserID)) {
                    isContain = true;
                    break;
                }
            }
        }

        return isContain;
    }

    /**
     * Recursive over listFriendID: each profile read starts the next one from its callback, so
     * friends are appended in listFriendID order. startInd is the row where the preview walk
     * starts once all profiles are read.
     */
    private void getAllFriendInfo(int startIndex, boolean isComeOrUpdated, int startInd) {
        // End of the profile walk; from here control moves to the preview walk.
        if (startIndex >= listFriendID.size()) {
            if (isComeOrUpdated) {
                addChildListenerAndSort(startInd);
            } else {
                addChildListenerAndSort(0);
            }
            return;
        }

        FriendMessageRoom friendMessageRoom = listFriendID.get(startIndex);

        // Checked again for each friend; going offline mid-walk sorts and shows what has loaded so
        // far and stops.
        boolean netWorkStatus = Utilities.isNetworkAvailable(getActivity());
        if (!netWorkStatus) {
            notifyAdapterAndHideProgressBar();
            if (getView() != null) {
                Utilities.showSnackBar((CoordinatorLayout) getView().findViewById(R.id.coordinatorLayout), getString(R.string.please_check_your_internet_connection));
            }
            return;
        }

        DatabaseReference mDatabaseFriendReference = FirebaseDatabase.getInstance().getReference().child("Users/" + friendMessageRoom.getUserID());
        mDatabaseFriendReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // A user with no Users record is skipped, but the walk still moves on to the next
                // index.
                if (snapshot != null && snapshot.getValue() != null) {

                    Friend friend = new Friend();
                    HashMap userInfo = (HashMap<String, String>) snapshot.getValue();
                    friend.name = (String) userInfo.get("name");
                    friend.email = (String) userInfo.get("email");
                    friend.avata = (String) userInfo.get("profilePicUrl");
                    friend.id = friendMessageRoom.getUserID();
                    friend.idRoom = friendMessageRoom.getMessageRoomID();

                    // The same object goes into both lists, which is what lets the preview code
                    // find it in the clone list with indexOf.
                    dataListFriend.getListFriend().add(friend);
                    dataListFriendClone.getListFriend().add(friend);

                }

                getAllFriendInfo(startIndex+1, isComeOrUpdated, startInd);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read ends the walk here, so later friends are not loaded and no
                // previews are fetched.
                hideProgressBar();
            }

        });
    }

    /**
     * Visits rows of dataListFriend from startIndex, one per callback, and fills each row's
     * last-message preview. Past the last row it sorts, refreshes the adapter and hides the
     * spinner.
     */
    private void addChildListenerAndSort(int startIndex) {

        if (startIndex >= dataListFriend.getListFriend().size()) {
            notifyAdapterAndHideProgressBar();
            return;
        }

        Friend friend = dataListFriend.getListFriend().get(startIndex);

        boolean netWorkStatus = Utilities.isNetworkAvailable(getActivity());
        if (!netWorkStatus) {
            notifyAdapterAndHideProgressBar();
            if (getView() != null) {
                Utilities.showSnackBar((CoordinatorLayout) getView().findViewById(R.id.coordinatorLayout), getString(R.string.please_check_your_internet_connection));
            }
            return;
        }

        // Replacing the room listener keeps each Friend at one child listener even when a row is
        // walked again.
        if(friend.databaseReference != null && friend.childEventListener != null){
            friend.databaseReference.removeEventListener(friend.childEventListener);
        }
        friend.databaseReference = FirebaseDatabase.getInstance().getReference().child("Messages/" + friend.idRoom);

        // A one-time read of the room's last message decides whether a live listener is worth
        // attaching; an empty room gets a blank preview instead.
        friend.databaseReference.limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                if(snapshot.exists()){

                    // A limitToLast(1) child listener first reports the current last message
                    // through onChildAdded, which fills the preview and moves the walk on. Each
                    // later message delivered here also updates the row and runs the walk again
                    // from startIndex + 1, ending in another sort and adapter refresh.
                    friend.childEventListener = friend.databaseReference.limitToLast(1).addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                            try {
                                // Looked up by friend ID rather than using startIndex, because
                                // sorting can move the row between messages.
                                int position = getPosition(friend);
                                HashMap<String, String> message = (HashMap<String, String>) snapshot.getValue();
                                String text = "";
                                String attachment = null;
                                if (message != null) {
                                    attachment = message.get("image");
                                }
                                // A non-empty image field shows the attachment label instead of
                                // the message text.
                                if (attachment != null && attachment.length() > 0) {
                                    text = getString(R.string.Attachment_str);
                                } else if (message != null) {
                                    text = message.get("text");
                                }
                                friend.message.text = text;
                                if (message != null) {
                                    // The stored timeStamp is converted from UTC to local time and
                                    // kept as a string.
                                    friend.message.timeStamp = ""+Utilities.getUTCToLocalDate(message.get("timeStamp"));
                                }
                                dataListFriend.getListFriend().set(position, friend);
                                dataListFriendClone.getListFriend().set(dataListFriendClone.getListFriend().indexOf(friend), friend);
                                addChildListenerAndSort(startIndex+1);
                            } catch (Exception e) {
                                e.printStackTrace();
                                addChildListenerAndSort(startIndex+1);
                            }

                        }

                        @Override
                        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                            Log.e("onChildChanged ", "" + previousChildName);
                        }

                        @Override
                        public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                            Log.e("onChildRemoved ", " onChildRemoved");
                        }

                        @Override
                        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                            Log.e("onChildMoved ", "" + previousChildName);

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            Log.e("onCancelled ", "" + error.getMessage());
                        }

                    });
                    Log.e("childEventListener ", "" + friend.childEventListener);

                }else {
                    int position = getPosition(friend);
                    friend.message.text = "";
                    friend.message.timeStamp = "";
                    dataListFriend.getListFriend().set(position, friend);
                    dataListFriendClone.getListFriend().set(dataListFriendClone.getListFriend().indexOf(friend), friend);
                    // The list is sorted only once the walk reaches its end, so startIndex + 1 is
                    // the next row.
                    addChildListenerAndSort(startIndex+1);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.e("onCancelled ", "" + error.getMessage());
                // A failed read skips this row's preview but keeps the walk going.
                addChildListenerAndSort(startIndex+1);
            }
        });
    }

    /**
     * Returns the current index of the row with this friend's ID, or -1 when no row matches.
     */
    private int getPosition(Friend friend) {
        for (int i = 0; i < dataListFriend.getListFriend().size(); i++) {
            if (friend.id.equals(dataListFriend.getListFriend().get(i).id)) {
                return i;
            }
        }
        return -1;
    }

    private void notifyAdapterAndHideProgressBar() {
        // Sorting happens only here, at the end of a walk or when it stops early, so row indices
        // stay stable while a walk is running.
        dataListFriend.sortList();
        adapter.notifyDataSetChanged();
        hideProgressBar();
    }

    private void showProgressBar() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    private void hideProgressBar() {
        mSwipeRefreshLayout.setRefreshing(false);
        // The empty-state layout follows the row count whenever loading stops.
        if (dataListFriend.getListFriend().size() > 0) {
            LayNoMessages.setVisibility(View.GONE);
        } else {
            LayNoMessages.setVisibility(View.VISIBLE);
        }
    }

    private void deleteChatRoomAlertDialog(Friend friend, final int position) {

        if (getActivity() == null) {
            return;
        }

        new AlertDialog.Builder(getActivity())

                .setTitle(getResources().getString(R.string.delete_chat))
                .setMessage(getResources().getString(R.string.do_you_really_want_to_delete) + " " + friend.name + " ?")
                .setPositiveButton(getResources().getString(R.string.yes_str), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Set before the delete starts, so the Friends snapshot that follows is
                        // skipped once.
                        isRemoved = true;

                        // The deletion runs on a new plain thread; its completion callback
                        // receives the position captured when the user confirmed.
                        DeleteAllTheMessagesOfChat deleteAllTheMessagesOfChat = new DeleteAllTheMessagesOfChat(getActivity(), friend, position);
                        deleteAllTheMessagesOfChat.setOnCompletionListener(new DeleteAllTheMessagesOfChat.onCompletionListener() {
                            @Override
                            public void setOnCompleteListeners(int position) {
                                // implement removing item

                                if (LayNoMessages.getVisibility() == View.VISIBLE) {
                                    LayNoMessages.setVisibility(View.GONE);
                                }

                                // The friend ID is read before removeItem, because after removal
                                // the same position holds a different row.
                                String friendID = dataListFriend.getListFriend().get(position).id;

                                if(adapter.removeItem(position)){
                                    //code for remove item from recyclerview
                                    adapter.notifyItemRemoved(position);

                                    //view not change proper after call notifyItemRemoved so added
                                    // notifyItemRangeChanged for solve this type of problem
                                    adapter.notifyItemRangeChanged(position, adapter.getItemCount());
                                }

                                // Dropping the ID from listFriendID lets the friend be added back
                                // if a later Friends snapshot lists the chat again.
                                for (int i = 0; i < listFriendID.size(); i++) {
                                    if(listFriendID.get(i).getUserID().equals(friendID)){
                                        listFriendID.remove(i);
                                        break;
                                    }
                                }
                            }
                        });
                        Thread friendMsgThread = new Thread(deleteAllTheMessagesOfChat);
                        friendMsgThread.start();
                    }

                })
                .setNegativeButton(getResources().getString(R.string.no_str), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // do nothing
                    }
                })


                .show();
    }
}
