/*
 * Runs a one-to-one chat screen backed by Firebase Realtime Database. onCreate reads the friend
 * id, room id, name, image and list position from the nested "bundle" extra, then attaches the
 * block-state listeners and the friend's online-status listener. setData counts the room's
 * existing messages once, then attaches a child listener that fills the Consersation list shared
 * with ChatMessagesAdapter. Sending writes one message under the pushed key in two rooms, this
 * user's and friendId_userId, and then starts the notification and chat-status threads. Attaching
 * an image goes through EasyImage, runtime permissions and a preview screen whose result adds a
 * pending local message; onDestroy detaches each stored listener.
 */
package com.dorrilor.activities.drawerActivities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorrilor.R;
import com.dorrilor.activities.HomeActivity;
import com.dorrilor.activities.MemberDetailActivity;
import com.dorrilor.adapters.ChatMessagesAdapter;
import com.dorrilor.backgroundThreads.UpdateChatStatus;
import com.dorrilor.backgroundThreads.UpdateNotificationStatus;
import com.dorrilor.backgroundThreads.UpdateReadStatus;
import com.dorrilor.database.PrefData;
import com.dorrilor.easyImage.DefaultCallback;
import com.dorrilor.easyImage.EasyImage;
import com.dorrilor.firebaseModels.Consersation;
import com.dorrilor.firebaseModels.Message;
import com.dorrilor.firebaseModels.SendMessage;
import com.dorrilor.models.FriendsModel;
import com.dorrilor.models.UserInfo;
import com.dorrilor.networks.ChatNotificationAPIThread;
import com.dorrilor.utils.Utilities;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public class ChatActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Keys for values inside the Bundle stored under the "bundle" extra, not for top-level extras,
     * so the launching code must nest its values there under these names.
     */
    public static final String INTENT_NOTIF_KEY = "intent_notif_key";
    public static final String INTENT_ITEM_POSITION = "intent_item_position";
    public static final String INTENT_KEY_FRIEND_ID = "intent_key_friend_id";
    public static final String INTENT_KEY_FRIEND_NAME = "intent_key_friend_name";

    public static final String INTENT_KEY_IMAGE = "intent_key_image";
    public static final String INTENT_KEY_ROOM_ID = "intent_key_room_id";
    /**
     * Only element 0 is ever read; it is the friend's user id and goes into every Firebase path
     * built here, so the bundle must supply it before checkUserBlocked runs in onCreate.
     */
    private ArrayList<CharSequence> idFriend;
    /**
     * roomId is the path segment of this user's copy of the conversation under Messages, and also
     * the child that blockUnblockCall writes under MessagesRoomInfo.
     */
    private String nameFriend, imageUrl, roomId;
    private Toolbar mToolbar;
    private RecyclerView recyclerChat;
    private ImageButton btnSend;
    private EditText editWriteMessage;
    private ImageView IcAttachFile, img_block_unblock;
    private ChatMessagesAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * The single list shared with the adapter, which receives this object in its constructor;
     * loading, deleting and sendImage all change its list and then notify the adapter.
     */
    private Consersation consersation;
    private TextView mToolbarCustomTitle, TxtStatus;
    private GifImageView topLoader;

    public Bitmap bitmapAvataUser;
    /**
     * Static, so this map is shared by every ChatActivity instance in the process rather than held
     * per screen.
     */
    public static HashMap<String, Bitmap> bitmapAvataFriend;

    /**
     * Marks the image field of a message added locally by sendImage that has no uploaded image URL
     * yet.
     */
    public static final String NO_SET = "NOTSET";
    public static final int VIEW_TYPE_USER_MESSAGE = 0;
    public static final int VIEW_TYPE_FRIEND_MESSAGE = 1;
    /**
     * Request code of the preview screen; onActivityResult checks for it after EasyImage has seen
     * the result.
     */
    public static final int REQUEST_TO_SEND_IMAGE = 99;

    /**
     * Separate codes let onRequestPermissionsResult tell whether the camera or the gallery should
     * open once permissions arrive.
     */
    private static final int REQUEST_CAMERA_PERMISSION_CODE = 1001;
    private static final int REQUEST_GALLERY_PERMISSION_CODE = 1002;

    private final Integer REQUEST_CAMERA = 10001;
    private final Integer SELECT_FILE = 10002;

    protected final String CAMERA_IMAGE_NAME = "dorriLorTempCameraPic";
    private static final int TOTAL_ITEM_EACH_LOAD = 10;
    /**
     * Rebuilt on each permission check and holds only the permissions not yet granted.
     */
    private ArrayList<String> listpermissionsNeeded;

    /**
     * Loaded from preferences in onCreate; it supplies the current user's id and name for paths,
     * messages and notification titles, so it must be non-null.
     */
    private UserInfo userInfo = null;


    private CircleImageView ImgProfile;
    /**
     * Each reference is paired with the listener stored below it so that onDestroy can detach
     * exactly what was attached.
     */
    private DatabaseReference databaseReferenceOnline = null;
    private DatabaseReference databaseReferenceMessages = null;
    private DatabaseReference databaseReferenceBlockUnblock = null;
    private DatabaseReference databaseReferenceBlockUnblockOther = null;
    private DatabaseReference databaseReferenceBlock = null;
    private ValueEventListener mListenerBlockUnblock;
    private ValueEventListener mListenerBlockUnblockOther;
    private ChildEventListener mListenerOnline;
    private ChildEventListener mListenerMessages;
    /**
     * Stays -1 only when no bundle arrives; it is echoed back to the caller under
     * "intent_item_position" when leaving through back.
     */
    private int itemPosition = -1;
    /**
     * Number of messages in the room when the screen opened, set by the one-off count in setData
     * and compared in onBackPressed.
     */
    private int previousListSize = 0;
    /**
     * IsBlock is whether this user has blocked the friend, fed by this user's room-info node and
     * flipped by the block icon; IsBlockOther is whether the friend has blocked this user. Both
     * gate sending text and media.
     */
    private boolean IsBlock = false;
    private boolean IsBlockOther = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Multiple gallery picks are allowed, but onImagesPicked forwards only the first file to
        // the preview screen.
        EasyImage.configuration(this).setAllowMultiplePickInGallery(true);
        // Installs a VM policy with no detections enabled, so any StrictMode VM checks set earlier
        // in the process stop applying.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        userInfo = PrefData.getSaveUserInfoPref(this);

        // All launch values come from a nested Bundle; without it the fields stay null and
        // itemPosition stays -1.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            idFriend = bundle.getCharSequenceArrayList(INTENT_KEY_FRIEND_ID);
            roomId = bundle.getString(INTENT_KEY_ROOM_ID);
            nameFriend = bundle.getString(INTENT_KEY_FRIEND_NAME);
            imageUrl = bundle.getString(INTENT_KEY_IMAGE);
            // getInt returns 0 when the key is absent, so a bundle without a position yields 0
            // rather than -1.
            itemPosition = bundle.getInt(INTENT_ITEM_POSITION);

            String notifKey = bundle.getString(INTENT_NOTIF_KEY);
            // When a notification key is present, UpdateNotificationStatus runs on its own thread
            // so the UI thread is not held.
            if (notifKey != null) {
                Runnable myRunnable = new UpdateNotificationStatus(ChatActivity.this, notifKey);
                (new Thread(myRunnable)).start();
            }
        }

        // Each creation starts with an empty conversation that the Firebase child listener
        // refills.
        consersation = new Consersation();

        // Runs outside any try, so a missing friend id or user info makes onCreate throw here,
        // before the toolbar exists.
        checkUserBlocked();

        // Toolbar and widget setup are wrapped separately, so an exception in one is only printed
        // and the other still runs.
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

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is true only while this screen is in the foreground; onPause clears it.
        PrefData.setBooleanPrefs(this, "key_is_chat_notification_screen_opened", true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PrefData.setBooleanPrefs(this, "key_is_chat_notification_screen_opened", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every detach is null-checked because setup can throw or skip steps before a reference or
        // listener is assigned.
        if (databaseReferenceOnline != null && mListenerOnline != null) {
            databaseReferenceOnline.removeEventListener(mListenerOnline);
        }
        // the messages listener is only attached once the initial count has loaded
        if (databaseReferenceMessages != null && mListenerMessages != null) {
            databaseReferenceMessages.removeEventListener(mListenerMessages);
        }
        if (databaseReferenceBlockUnblock != null && mListenerBlockUnblock != null) {
            databaseReferenceBlockUnblock.removeEventListener(mListenerBlockUnblock);
        }
        if (databaseReferenceBlockUnblockOther != null && mListenerBlockUnblockOther != null) {
            databaseReferenceBlockUnblockOther.removeEventListener(mListenerBlockUnblockOther);
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar home item returns only the friend id, without the item position or
            // "status" that onBackPressed adds.
            case android.R.id.home:
                Intent intent = new Intent();
                intent.putExtra("idFriend", idFriend.get(0));
                setResult(RESULT_OK, intent);
                finish();
                break;



        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // When this activity is the root of its task, HomeActivity is started first so a screen
        // remains after finish.
        if (isTaskRoot()) {
            startActivity(new Intent(ChatActivity.this, HomeActivity.class));
        }

        Intent intent = new Intent();
        intent.putExtra("idFriend", idFriend.get(0));
        intent.putExtra("intent_item_position", itemPosition);

        // "status" is set when the room was empty on opening or is empty now. Example: opened with
        // 0 messages and one sent gives status true; opened with 5 and all deleted gives true;
        // opened with 5 and now 6 leaves it out.
        int currentListSize = consersation.getListMessageData().size();
        if (previousListSize == 0 || currentListSize == 0) {
            intent.putExtra("status", true);
        }

        setResult(RESULT_OK, intent);
        finish();
    }


    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception {
        // setting toolbar in the action bar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // show up navigation with an empty title
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // Navigation clicks go through onBackPressed, so the toolbar arrow and the back key return
        // the same result.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mToolbarCustomTitle = (TextView) findViewById(R.id.toolbar_title);
        TxtStatus = (TextView) findViewById(R.id.TxtStatus);

        if (nameFriend != null) {
            mToolbarCustomTitle.setText(nameFriend);
        }

        // Watches the children of Users/<friendId>/Status; each added or changed child makes
        // updateStatusOnline reread the whole node instead of using the changed child's snapshot.
        databaseReferenceOnline = FirebaseDatabase.getInstance()
                .getReference()
                .child("Users/" + idFriend.get(0) + "/Status");

        mListenerOnline = databaseReferenceOnline.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                updateStatusOnline();
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                updateStatusOnline();
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }

    //=================================================================
    //                  Widgets
    //=================================================================
    private void setWidgets() throws Exception {
        btnSend = (ImageButton) findViewById(R.id.btnSend);
        IcAttachFile = (ImageView) findViewById(R.id.IcAttachFile);
        editWriteMessage = (EditText) findViewById(R.id.editWriteMessage);
        recyclerChat = (RecyclerView) findViewById(R.id.recyclerChat);
        ImgProfile = (CircleImageView) findViewById(R.id.ImgProfile);
        topLoader = (GifImageView) findViewById(R.id.topLoader);
        img_block_unblock = (ImageView) findViewById(R.id.img_block_unblock);
        // Both buttons share the activity's onClick, which tells them apart by view id.
        IcAttachFile.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        // Listeners go on first, then setData builds the adapter and starts loading messages.
        setListeners();
        setData();
        // Glide shows the profile placeholder while loading and also when imageUrl is null or
        // fails to load.
        loadImage(imageUrl, ImgProfile);
    }


    private void setListeners() {
        recyclerChat.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A smaller bottom than before means the list was squeezed from below; after 100
                // ms it scrolls to position 0, which the reversed layout draws at the bottom.
                if (bottom < oldBottom) {
                    recyclerChat.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter may not be attached yet, because setData sets it only
                            // when both the friend id and name are present.
                            if (recyclerChat.getAdapter() != null) {
                                if (recyclerChat.getAdapter().getItemCount() > 0) {
                                    recyclerChat.smoothScrollToPosition(0);
                                }
                            }
                        }
                    }, 100);
                }
            }
        });

        ImgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MemberDetailActivity gets a FriendsModel holding only the friend's id, name and
                // image; every other field is an empty string.
                Intent intent = new Intent(ChatActivity.this, MemberDetailActivity.class);

                FriendsModel mFriendModel = new FriendsModel();
                mFriendModel.setId("" + idFriend.get(0));
                mFriendModel.setUsername("");
                mFriendModel.setEmail("");
                mFriendModel.setName(nameFriend);
                mFriendModel.setDob("");
                mFriendModel.setGender("");
                mFriendModel.setMaritalStatus("");
                mFriendModel.setLookingFor("");
                mFriendModel.setCountry("");
                mFriendModel.setCity("");
                mFriendModel.setStatus("");
                mFriendModel.setImage(imageUrl);
                mFriendModel.setDate("");
                intent.putExtra("extra_intent_value", mFriendModel);

                startActivity(intent);
            }
        });

        img_block_unblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local flag flips at once and the new value is written; checkUserBlocked's
                // listener may later overwrite IsBlock from its own node.
                if (IsBlock) {
                    IsBlock = false;
                    blockUnblockCall(false);
                } else {
                    IsBlock = true;
                    blockUnblockCall(true);

                }
            }
        });

    }

    /**
     * Two value listeners: this user's node MessagesRoomInfo/<me>/<me>_<friend> drives IsBlock and
     * the icon, and the friend's node MessagesRoomInfo/<friend>/<friend>_<me> drives IsBlockOther.
     */
    private void checkUserBlocked() {
        databaseReferenceBlockUnblock = FirebaseDatabase.getInstance()
                .getReference()
                .child("MessagesRoomInfo")
                .child(userInfo.getUserId())
                .child(userInfo.getUserId() + "_" + idFriend.get(0));

        mListenerBlockUnblock = databaseReferenceBlockUnblock.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    // The node's value is cast to a map, so "Blocked" must be stored as a boolean
                    // for the cast below to succeed.
                    HashMap<String, Object> blockMap = (HashMap<String, Object>) dataSnapshot.getValue();
                    if (blockMap != null) {
                        // A missing "Blocked" key leaves the current IsBlock unchanged rather than
                        // resetting it to false.
                        if (blockMap.containsKey("Blocked")) {
                            IsBlock = (boolean) blockMap.get("Blocked");
                        }
                    }
                    // The icon is redrawn on every change, even when the node is absent, from
                    // whatever IsBlock holds at that moment.
                    if (IsBlock) {
                        img_block_unblock.setImageDrawable(getResources().getDrawable(R.drawable.block));
                    } else {
                        img_block_unblock.setImageDrawable(getResources().getDrawable(R.drawable.unblock));
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        databaseReferenceBlockUnblockOther = FirebaseDatabase.getInstance()
                .getReference()
                .child("MessagesRoomInfo")
                .child(idFriend.get(0).toString())
                .child(idFriend.get(0) + "_" + userInfo.getUserId());

        mListenerBlockUnblockOther = databaseReferenceBlockUnblockOther.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    HashMap<String, Object> blockMap = (HashMap<String, Object>) dataSnapshot.getValue();
                    if (blockMap != null) {
                        if (blockMap.containsKey("Blocked")) {
                            // IsBlockOther is only read by onClick, so no view changes when the
                            // friend blocks or unblocks this user.
                            IsBlockOther = (boolean) blockMap.get("Blocked");
                        }
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * The parameter shadows the field, so this method writes only the value passed in and never
     * reads IsBlock.
     */
    private void blockUnblockCall(boolean IsBlock) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("Blocked", IsBlock);

        //create messages room reference
        databaseReferenceBlock = FirebaseDatabase.getInstance()
                .getReference()
                .child("MessagesRoomInfo")
                .child(userInfo.getUserId())
                .child(roomId);

        // setValue replaces the whole MessagesRoomInfo/<me>/<roomId> node with the single Blocked
        // entry, dropping any other children stored there.
        databaseReferenceBlock.setValue(map)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                    }
                });

    }


    private void setData() {

        // Without both the friend id and name, no adapter, layout manager or messages reference is
        // created, so nothing loads.
        if (idFriend != null && nameFriend != null) {
            //recycler view settings
            linearLayoutManager = new LinearLayoutManager(this);
            // With reverse layout, position 0 is drawn at the bottom, which is why every scroll
            // here targets position 0.
            linearLayoutManager.setReverseLayout(true);
            linearLayoutManager.setStackFromEnd(true);

            recyclerChat.setLayoutManager(linearLayoutManager);
            adapter = new ChatMessagesAdapter(this, consersation, bitmapAvataFriend, bitmapAvataUser, idFriend);
            adapter.setOnDeleteItemClickListener(new ChatMessagesAdapter.onDeleteItemClickListener() {
                @Override
                public void setOnDeleteItemClickListener(final int position, Boolean isSender) {

                    // The sheet receives !isSender; the forever option also deletes the friend's
                    // copy, the other option only this user's copy.
                    Utilities.showBottomDialogSheet(ChatActivity.this, !isSender, position, new Utilities.bottomSheetListener() {
                        @Override
                        public void setOnDeleteForeverOptionListener(int index) {
                            // The message is looked up by the index the sheet returns, while the
                            // adapter position is passed on to deleteNodeFirebase.
                            Message mMessage = consersation.getListMessageData().get(index);
                            deleteNodeFirebase(position, mMessage.nodeKey, true);
                        }

                        @Override
                        public void setOnDeleteOptionListener(int index) {
                            Message mMessage = consersation.getListMessageData().get(index);
                            deleteNodeFirebase(position, mMessage.nodeKey, false);
                        }
                    });

                }
            });

            // The loader stays visible until the first message arrives or the count finds the room
            // empty.
            showTopProgressbar();
            databaseReferenceMessages = FirebaseDatabase.getInstance()
                    .getReference()
                    .child("Messages/" + roomId);

            // A one-off read counts the existing children, so loadMessages knows how many
            // onChildAdded callbacks make up the initial batch.
            databaseReferenceMessages.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    int listSize = 0;
                    for (DataSnapshot ds : dataSnapshot.getChildren()) { //getting no of children
                        listSize++;
                    }
                    // An empty room gets no onChildAdded callback during the initial load, so the
                    // loader is hidden here instead.
                    if (listSize == 0) { //for number of children is zero case
                        hideTopProgressbar();
                    }

                    Log.e("size: ", "" + listSize);
                    previousListSize = listSize;
                    loadMessages(listSize);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }

    }


    private void loadMessages(int listSize) {
        // The child listener first delivers each existing message and then each new one; it is
        // stored so onDestroy can remove it.
        mListenerMessages = databaseReferenceMessages.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildName) {

                try {

                    if (dataSnapshot.getValue() != null) {
                        // Each field is read as a String; timeStamp is turned from UTC into the
                        // local format that the adapter and sorting see.
                        HashMap<String, Object> messageMap = (HashMap<String, Object>) dataSnapshot.getValue();
                        Message mMessage = new Message();

                        mMessage.nodeKey = dataSnapshot.getKey();
                        mMessage.senderID = (String) messageMap.get("senderID");
                        mMessage.receiverID = (String) messageMap.get("receiverID");
                        mMessage.text = (String) messageMap.get("text");
                        mMessage.timeStamp = "" + Utilities.getUTCToLocalDate((String) messageMap.get("timeStamp"));
                        mMessage.image = (String) messageMap.get("image");
                        mMessage.isRead = (String) messageMap.get("isRead");

                        // Messages are appended unsorted, and the adapter refreshes only once the
                        // list reaches the counted size. Example with listSize 3: the first two
                        // adds only append, the third sorts, notifies and scrolls, and every later
                        // add refreshes as well. With listSize 0 every add refreshes.
                        consersation.getListMessageData().add(mMessage);

                        //set messages in adapter when list size is equal to or greater than total no of items that,
                        //exists in database
                        if (consersation.getListMessageData().size() >= listSize) {
                            consersation.sortList();
                            adapter.notifyDataSetChanged();
                            linearLayoutManager.scrollToPosition(0);
                            recyclerChat.scrollToPosition(0);
                        }


                        try {
                            // UpdateReadStatus runs on a new thread for every delivered message,
                            // including those replayed during the initial load.
                            Runnable myRunnable = new UpdateReadStatus(dataSnapshot, userInfo, idFriend);
                            (new Thread(myRunnable)).start();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Hiding is repeated after each add, and hideTopProgressbar does nothing
                        // once the loader is already gone.
                        hideTopProgressbar();

                    }
                    hideTopProgressbar();
                } catch (Exception e) {
                    e.printStackTrace();
                    hideTopProgressbar();
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                // Changed messages only hide the loader; edits to an existing message, such as its
                // isRead value, do not update the list.
                hideTopProgressbar();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.getValue() != null && dataSnapshot.getKey() != null) {
                        int size = consersation.getListMessageData().size();

                        // The first message whose nodeKey matches the removed key is dropped, and
                        // the positions after it are rebound. Messages added by sendImage have an
                        // empty nodeKey, so they never match.
                        for (int i = 0; i < size; i++) {
                            Message mMessage = consersation.getListMessageData().get(i);

                            if (mMessage.nodeKey.equals(dataSnapshot.getKey())) {
                                consersation.getListMessageData().remove(i);

                                adapter.notifyItemRemoved(i);
                                adapter.notifyItemRangeChanged(i, consersation.getListMessageData().size());
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });


        // The adapter is attached only here, after the child listener is registered, so the list
        // appears only when setData gets this far.
        recyclerChat.setAdapter(adapter);
    }

    private void showTopProgressbar() {
        // The visibility change is posted to the UI thread, so these helpers can be called from
        // any thread.
        runOnUiThread(() -> {
            if (topLoader.getVisibility() == View.GONE) {
                topLoader.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideTopProgressbar() {
        runOnUiThread(() -> {
            if (topLoader.getVisibility() == View.VISIBLE) {
                topLoader.setVisibility(View.GONE);
            }
        });
    }


    private void deleteNodeFirebase(final int position, final String nodeKey, Boolean deleteForAll) {

        // With no network a snackbar is shown and nothing is deleted.
        boolean isConnected = Utilities.isNetworkAvailable(getApplicationContext());
        if (!isConnected) {
            Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), getString(R.string.please_check_your_internet_connection));
            return;
        }

        // This removes only this user's copy; the list entry goes away later through
        // onChildRemoved.
        DatabaseReference databaseReference = FirebaseDatabase.getInstance()
                .getReference()
                .child("Messages/" + roomId + "/" + nodeKey);

        databaseReference.removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                // The friend's copy is removed in the completion callback whether or not the first
                // removal reported an error. This works because sending stores both copies under
                // the same push key.
                if (deleteForAll) {
                    String messagesRoomId = idFriend.get(0) + "_" + userInfo.getUserId(); //Friend
                    DatabaseReference friendReference = FirebaseDatabase.getInstance()
                            .getReference()
                            .child("Messages/" + messagesRoomId + "/" + nodeKey);

                    friendReference.removeValue();
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSend) {

            // Block checks come before any content or network check; the text stays in the field
            // when sending is refused.
            if (IsBlock) {
                Utilities.buildAlertBlock(this, "Please unblock "+nameFriend+" to send messages.");

            } else if (IsBlockOther) {
                Utilities.buildAlertBlock(this, "You have been blocked by "+nameFriend);

            } else {
                // The text is trimmed, so input made only of whitespace sends nothing.
                String message = editWriteMessage.getText().toString().trim();
                if (message.length() > 0) {
                    boolean isConnected = Utilities.isNetworkAvailable(getApplicationContext());
                    if (!isConnected) {
                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), getString(R.string.please_check_your_internet_connection));
                        return;
                    }

                    // The notification title and body are captured here, before the input is
                    // cleared, and used later inside the completion callback.
                    String notTitle = userInfo.getName() + " sent you message";


                    // The field is cleared before the writes start, and it is not refilled if a
                    // write fails.
                    editWriteMessage.setText("");

                    SendMessage mMessage = new SendMessage();
                    // One UTC timestamp is shared by both copies, so the two rooms order the
                    // message the same way.
                    String timeStamp = Utilities.getLocalToUTC();
                    mMessage.text = message;
                    mMessage.senderID = userInfo.getUserId();
                    mMessage.receiverID = "" + idFriend.get(0);
                    mMessage.timeStamp = "" + timeStamp;
                    mMessage.image = "";
                    mMessage.isRead = "false";


                    DatabaseReference databaseReference = FirebaseDatabase.getInstance()
                            .getReference()
                            .child("Messages/" + roomId);

                    // push() makes the key on the device, and that same key names the message in
                    // both rooms so later deletions can target either.
                    String nodeKey = databaseReference.push().getKey();

                    if (nodeKey != null) {
                        // The write to this user's room is not awaited; the child listener adds
                        // the message to the list when Firebase reports it.
                        databaseReference.child(nodeKey).setValue(mMessage);
                        String messagesRoomId = "" + idFriend.get(0) + "_" + userInfo.getUserId();

                        // store a copy of the message in the friend's room as well
                        SendMessage mMessage1 = new SendMessage();
                        mMessage1.text = message;
                        mMessage1.senderID = userInfo.getUserId();
                        mMessage1.receiverID = "" + idFriend.get(0);
                        mMessage1.timeStamp = "" + timeStamp;
                        mMessage1.image = "";
                        mMessage1.isRead = "false";

                        FirebaseDatabase.getInstance()
                                .getReference()
                                .child("Messages/" + messagesRoomId)
                                .child(nodeKey)
                                .setValue(mMessage1)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // The push notification goes out only after the friend's
                                        // copy has been written successfully.
                                        if (task.isSuccessful()) {
                                            (new Thread(new ChatNotificationAPIThread(ChatActivity.this, "" + idFriend.get(0), notTitle, message, messagesRoomId, userInfo.getUserId()))).start();
                                        }
                                    }
                                });

                        (new Thread(new UpdateChatStatus(userInfo.getUserId(), "" + idFriend.get(0)))).start();
                    }
                }

            }

        } else if (view.getId() == R.id.IcAttachFile) {
            // Attaching media uses the same block gates and network check as sending text, before
            // the picker sheet is shown.
            if (IsBlock) {
                Utilities.buildAlertBlock(this, "Please unblock "+nameFriend+" to send media.");

            } else if (IsBlockOther) {
                Utilities.buildAlertBlock(this, "You have been blocked by "+nameFriend);

            } else {
                boolean isConnected = Utilities.isNetworkAvailable(getApplicationContext());
                if (!isConnected) {
                    Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), getString(R.string.please_check_your_internet_connection));
                    return;
                }

                Utilities.showBottomSheetImagePicker(this, new Utilities.bottomSheetImagePickerListener() {
                    @Override
                    public void setOnCameraImagePickerListener() {
                        // Below Android M the camera opens directly. From M on, it opens only when
                        // every permission is already granted; otherwise a request is made and
                        // onRequestPermissionsResult finishes the flow.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkAndRequestPermissionsCamera()) {
                                try {
                                    cameraIntent();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            try {
                                cameraIntent();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void setOnGalleryImagePickerListener() {
                        // Mirrors the camera path, but the gallery needs only the two storage
                        // permissions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkAndRequestPermissionsGallery()) {
                                try {
                                    galleryIntent();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            try {
                                galleryIntent();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage sees every result first, then a successful preview result is picked out by
        // its own request code.
            EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {

                @Override
                public void onImagePickerError(@NonNull Exception e, @NonNull EasyImage.ImageSource source, int type) {
                    e.printStackTrace();
                }

                @Override
                public void onImagesPicked(@NonNull List<File> imageFiles, @NonNull EasyImage.ImageSource source, int type) {
                    // Only the first picked file is used; it goes to the preview screen both
                    // through a static field and as the "intent_image_path" extra.
                    if (imageFiles != null) {
                        Log.e("imageFiles ", "" + imageFiles.get(0));

                        Intent intent = new Intent(ChatActivity.this, ImagePreviewChatActivity.class);
                        ImagePreviewChatActivity.imageFileUri = imageFiles.get(0);
                        intent.putExtra("intent_image_path", imageFiles.get(0).toString());
                        startActivityForResult(intent, REQUEST_TO_SEND_IMAGE);

                    }
                }

                @Override
                public void onCanceled(EasyImage.ImageSource source, int type) {
                    // When the camera is cancelled, EasyImage's last captured but cancelled photo
                    // is deleted so it does not remain on storage.
                    if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                        File photoFile = EasyImage.lastlyTakenButCanceledPhoto(ChatActivity.this);
                        if (photoFile != null) photoFile.delete();
                    }
                }
            });

            // A RESULT_OK result from the preview must carry an intent, because data is read
            // without a null check; only a non-empty path is sent.
            if (requestCode == REQUEST_TO_SEND_IMAGE && resultCode == RESULT_OK) {

                String path = data.getStringExtra("intent_image_path");
                if (path != null) {
                    if (path.length() > 0) {
                        sendImage(path);
                    }
                }

            }
    }

    /**
     * Rereads the whole Status node once; isOnline equal to the string "true" shows "online", and
     * any other value shows a last-seen label built from the local timestamp.
     */
    private void updateStatusOnline() {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance()
                .getReference()
                .child("Users/" + idFriend.get(0) + "/Status");

        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.getValue() != null) {
                        HashMap<String, Object> statusMap = (HashMap<String, Object>) dataSnapshot.getValue();
                        String isOnline = (String) statusMap.get("isOnline");
                        String timeStamp = "" + Utilities.getUTCToLocalDate((String) statusMap.get("timeStamp"));

                        if (isOnline.equals("true")) {
                            TxtStatus.setText("online");
                        } else {
                            String lbl = Utilities.getLastSeenChat(timeStamp);
                            TxtStatus.setText(lbl);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    /**
     * Adds a local placeholder only, with an empty nodeKey, image NO_SET, the file path and upload
     * status "pending"; nothing is written to Firebase here.
     */
    private void sendImage(String path) {
        Message mMessage = new Message();

        mMessage.nodeKey = "";
        mMessage.senderID = "" + userInfo.getUserId();
        mMessage.receiverID = "" + idFriend.get(0);
        mMessage.text = "";
        // The current time is converted to UTC and back so this timestamp has the same local
        // format as messages loaded from Firebase.
        mMessage.timeStamp = "" + Utilities.getUTCToLocalDate(Utilities.getLocalToUTC());
        mMessage.image = NO_SET;
        mMessage.isRead = "false";
        mMessage.imagePath = path;
        mMessage.imageUploadStatus = "pending";

        consersation.getListMessageData().add(mMessage);
        consersation.sortList();
        adapter.notifyDataSetChanged();
        linearLayoutManager.scrollToPosition(0);
        recyclerChat.scrollToPosition(0);
    }

    @TargetApi(23)
    public boolean checkAndRequestPermissionsCamera() {
        // Camera capture needs CAMERA plus both storage permissions; any that are missing are
        // requested together, and false tells the caller to wait for the callback.
        listpermissionsNeeded = new ArrayList<String>();
        listpermissionsNeeded.clear();
        int camera = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);

        int storage = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int storageRead = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        if (camera != PackageManager.PERMISSION_GRANTED) {
            listpermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (storage != PackageManager.PERMISSION_GRANTED) {
            listpermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (storageRead != PackageManager.PERMISSION_GRANTED) {
            listpermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (!listpermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listpermissionsNeeded.toArray(new String[listpermissionsNeeded.size()]), REQUEST_CAMERA_PERMISSION_CODE);
            return false;
        }

        return true;

    }

    @TargetApi(23)
    public boolean checkAndRequestPermissionsGallery() {
        // The gallery needs only the two storage permissions, requested under the gallery code so
        // the callback opens the gallery.
        listpermissionsNeeded = new ArrayList<String>();
        listpermissionsNeeded.clear();
        int storage = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int storageRead = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);


        if (storage != PackageManager.PERMISSION_GRANTED) {
            listpermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (storageRead != PackageManager.PERMISSION_GRANTED) {
            listpermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (!listpermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listpermissionsNeeded.toArray(new String[listpermissionsNeeded.size()]), REQUEST_GALLERY_PERMISSION_CODE);
            return false;
        }

        return true;

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Map<String, Integer> perms;
        Log.d("Msg ", "Permission callback called-------");

        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION_CODE: {

                // The map is prefilled as granted, so permissions left out of the request, because
                // they were already held, still count. Example: with CAMERA held, only storage is
                // requested, CAMERA stays granted and the storage results decide.
                perms = new HashMap<String, Integer>();
                // Initialize the map with the requested permissions
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // Empty result arrays skip the check, so nothing opens; a denial of any of the
                // three permissions also leaves the camera closed.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Msg ", "External Storage & Audio Record permission granted");

                        try {
                            cameraIntent();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }

            case REQUEST_GALLERY_PERMISSION_CODE: {

                // Same pattern for the gallery: both storage permissions start as granted, and the
                // gallery opens only if neither was denied.
                perms = new HashMap<String, Integer>();
                // Initialize the map with both permissions
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }

                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Msg ", "External Storage & Audio Record permission granted");

                        try {
                            galleryIntent();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }

        }

    }

    private void cameraIntent() {
        // EasyImage opens the camera with type 0; its result comes back through onActivityResult
        // and handleActivityResult.
        EasyImage.openCameraForImage(this, 0);
    }

    private void galleryIntent() {
        EasyImage.openGallery(this, 0);
    }

    private void loadImage(String url, CircleImageView imageView) {

        // The profile placeholder is shown while loading and on error, and Glide caches both the
        // original and the transformed images on disk.
        RequestOptions options = new RequestOptions()
                .error(R.drawable.img_placeholder_profile)
                .placeholder(R.drawable.img_placeholder_profile)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(this).load(url).apply(options).into(imageView);
    }

    public void hideKeyboard(View view) {
        // Public so other code holding this activity can hide the keyboard; it passes this
        // activity as the context.
        Utilities.hideKeyboard(this, view);
    }

}
