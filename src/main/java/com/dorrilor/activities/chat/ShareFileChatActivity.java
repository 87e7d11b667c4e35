/*
 * Lets a logged-in user choose friends from a list and send each of them one image that arrived
 * through a share intent. On creation, the image path is read from the intent's data or clip data.
 * Next, the user's Friends node is read once, and entries with ChatStatus "true" go into
 * listFriendID. Each friend's Users record is then fetched in turn to fill the two ListFriend
 * lists behind the adapter. Tapping a row toggles its selection and the Done button's state. Done
 * walks the friends using the shared index field: it uploads on a background thread for the first
 * selected friend, reuses the returned URL for later ones, and closes the screen after the last
 * friend.
 */
package com.dorrilor.activities.chat;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorrilor.R;
import com.dorrilor.activities.LoginActivity;
import com.dorrilor.adapters.ChatMessagesAdapter;
import com.dorrilor.adapters.ListFriendsShareAdapter;
import com.dorrilor.backgroundThreads.UploadChatImage;
import com.dorrilor.database.PrefData;
import com.dorrilor.firebaseModels.Friend;
import com.dorrilor.firebaseModels.FriendMessageRoom;
import com.dorrilor.firebaseModels.ListFriend;
import com.dorrilor.models.UserInfo;
import com.dorrilor.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ShareFileChatActivity extends AppCompatActivity {

    private TextView txtCancel, txtDone;
    private RecyclerView mRecyclerView;
    private ListFriendsShareAdapter listFriendsShareAdapter;
    /**
     * Both lists receive the very same Friend objects in the same order, so toggling isSelected
     * through one list is visible through the other.
     */
    private ListFriend dataListFriend = null;
    private ListFriend dataListFriendClone = null;
    /**
     * Friends whose chat status is "true", in the order the snapshot map is iterated, with at most
     * one entry per user ID.
     */
    private ArrayList<FriendMessageRoom> listFriendID = new ArrayList<>();
    private UserInfo userInfo = null;
    private Dialog dialogWithTitle;
    /**
     * Resolved local file path of the shared image; if it is null or empty, Done only shows a
     * toast.
     */
    private String imageEncoded;
    /**
     * Position in dataListFriend of the friend being sent to during Done; only
     * stepForwardUploadImage advances it.
     */
    private int index = 0;
    private List<String> imagesEncodedList;
    private UploadChatImage uploadChatImage;
    /**
     * Stays empty until an upload reports success; once set, later selected friends get
     * updateFirebaseDb with this URL instead of a new upload.
     */
    private String uploadedImageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the login flag the activity redirects and finishes before any layout is set, so
        // no views or listeners are created.
        boolean isLogin = PrefData.getBooleanPrefs(this, "key_is_login");
        if (!isLogin) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_share_file_chat);

            Intent intent = getIntent();
            // getImageUriFromIntent also writes imageEncoded itself; this assignment replaces that
            // value with the method's return, which is the first path when several items were
            // shared.
            imageEncoded = getImageUriFromIntent(intent);
            Log.e("url ", "" + imageEncoded);

            userInfo = PrefData.getSaveUserInfoPref(this);

            // Both fields start as null, so the lists are created here before setAdapter hands
            // them to the adapter.
            if (dataListFriend == null) {
                dataListFriend = new ListFriend();
                dataListFriendClone = new ListFriend();
            }

            // Must run before setWidgets, because setWidgets leads through setListeners and
            // setAdapter to getListFriendUId, which shows this dialog.
            dialogWithTitle = Utilities.getDialogWithTitle(this);
            setWidgets();
            Utilities.loadBannerAds(this);
        }
    }

    private void setWidgets() {
        txtCancel = findViewById(R.id.txtCancel);
        txtDone = findViewById(R.id.txtDone);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        setListeners();
    }

    private void setListeners() {
        txtCancel.setOnClickListener(v -> onBackPressed());
        txtDone.setOnClickListener(v -> {
            if (imageEncoded == null || imageEncoded.length() == 0) {
                Toast.makeText(this, "Sorry! selected image not valid", Toast.LENGTH_SHORT).show();
            } else {
                checkSelectedGetItem();
            }
        });
        setAdapter();
    }

    private void setAdapter() {
        // The adapter receives both lists; adding a Friend to them later only shows up after a
        // notify call.
        listFriendsShareAdapter = new ListFriendsShareAdapter(this, dataListFriend, dataListFriendClone);
        listFriendsShareAdapter.setOnItemClickListener(new ListFriendsShareAdapter.onItemClickListener() {
            @Override
            public void setOnItemClickListener(int position) {
                Friend friend = dataListFriend.getListFriend().get(position);
                // Flips the selection in place; set() writes back the same object, and
                // notifyItemChanged redraws only that row before the Done button state is
                // rechecked.
                if (friend.isSelected) friend.isSelected = false;
                else friend.isSelected = true;
                dataListFriend.getListFriend().set(position, friend);
                listFriendsShareAdapter.notifyItemChanged(position);
                checkDoneButton();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(listFriendsShareAdapter);
        // Loading starts only after the adapter is attached, so the notifyDataSetChanged at the
        // end of the chain refreshes a bound list.
        getListFriendUId();
    }

    private void getListFriendUId() {
        if (!Utilities.isNetworkAvailable(this))
            Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), getString(R.string.please_check_your_internet_connection));
        else {
            showDialog(getString(R.string.please_wait_str));
            FirebaseDatabase.getInstance().getReference().child("Friends/" + userInfo.getUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    try {
                        if (dataSnapshot.getValue() != null) {
                            // The value under Friends/<userId> is a map from child keys to maps
                            // holding UserID, MessageRoomID and ChatStatus strings.
                            HashMap hashMap = (HashMap) dataSnapshot.getValue();
                            Iterator iterator = hashMap.keySet().iterator();

                            int sizeCurrent = 0, startIndex = 0;
                            boolean isFromDeletion = false;
                            // When listFriendID already holds entries, only the ones appended by
                            // this read are fetched. For example, with 3 existing entries and 2
                            // new ones, fetching starts at index 3 and covers indices 3 and 4.
                            if (listFriendID.size() > 0) {
                                sizeCurrent = listFriendID.size();
                                startIndex = listFriendID.size();
                                isFromDeletion = true;
                            }
                            while (iterator.hasNext()) {
                                HashMap hashMapItem = (HashMap) hashMap.get(iterator.next().toString());
                                String UserID = (String) hashMapItem.get("UserID");
                                String MessageRoomID = (String) hashMapItem.get("MessageRoomID");
                                String ChatStatus = (String) hashMapItem.get("ChatStatus");
                                // A missing status, or any value other than the string "true",
                                // leaves the friend out.
                                if (ChatStatus != null && ChatStatus.equals("true")) {
                                    FriendMessageRoom friendMessageRoom = new FriendMessageRoom();
                                    friendMessageRoom.setUserID(UserID);
                                    friendMessageRoom.setMessageRoomID(MessageRoomID);
                                    // A repeated user ID is dropped, so the first room ID seen for
                                    // that user is kept.
                                    if (!isContainFriendListItem(UserID))
                                        listFriendID.add(friendMessageRoom);
                                }
                            }

                            if (isFromDeletion)
                                getAllFriendInfo(sizeCurrent, isFromDeletion, sizeCurrent);
                            else
                                getAllFriendInfo(0, isFromDeletion, 0);
                        } else {
                            // An empty Friends node just closes the dialog; the adapter is not
                            // notified and the list stays empty.
                            hideDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        hideDialog();
                    }
                }

                // A cancelled read closes the wait dialog.
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    hideDialog();
                }
            });
        }

    }

    /**
     * Linear scan comparing each stored user ID with id; it returns true on the first match and
     * false if none match.
     */
    private boolean isContainFriendListItem(String id) {
        synchronized (this) {
            Iterator iterator = listFriendID.iterator();
            while (iterator.hasNext()) {
                FriendMessageRoom friendMessageRoom = (FriendMessageRoom) iterator.next();
                if (friendMessageRoom.getUserID().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads one user record per call and recurses from the callback, so results keep listFriendID
     * order. A missing record is skipped and the chain continues. A cancelled read ends the
     * chain early, without the adapter refresh at the end. Going offline ends it with the refresh.
     */
    private void getAllFriendInfo(int startFrom, boolean isFromDeletion, int index) {

        // Base case: once past the last entry (immediately if the list is empty), refresh the
        // whole list, close the dialog and update Done.
        if (startFrom >= listFriendID.size()) {
            notifyAdapterAndHideProgressBar();
            return;
        }

        FriendMessageRoom friendMessageRoom = listFriendID.get(startFrom);

        // Connectivity is checked before every read. Going offline stops the chain at this entry,
        // and the friends loaded so far are still shown.
        if (!Utilities.isNetworkAvailable(this)) {
            Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), getString(R.string.please_check_your_internet_connection));
            notifyAdapterAndHideProgressBar();
        } else {
            FirebaseDatabase.getInstance().getReference().child("Users/" + friendMessageRoom.getUserID()).addListenerForSingleValueEvent(new ValueEventListener() {
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                        Friend friend = new Friend();
                        HashMap hashMap = (HashMap) dataSnapshot.getValue();
                        // The name, email and picture come from the Users record, while the id and
                        // room id come from the listFriendID entry.
                        friend.name = (String) hashMap.get("name");
                        friend.email = (String) hashMap.get("email");
                        friend.avata = (String) hashMap.get("profilePicUrl");
                        friend.id = friendMessageRoom.getUserID();
                        friend.idRoom = friendMessageRoom.getMessageRoomID();
                        dataListFriend.getListFriend().add(friend);
                        dataListFriendClone.getListFriend().add(friend);
                    }
                    getAllFriendInfo(startFrom + 1, isFromDeletion, index);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    hideDialog();
                }
            });
        }
    }

    private void showDialog(String title) {
        // Posted to the UI thread so it can be called from any thread; the title is rewritten on
        // each call, before show().
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialogWithTitle != null) {
                    TextView TxtTitle = dialogWithTitle.findViewById(R.id.TxtTitle);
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
                // Dismisses only a showing dialog, so repeated hide calls do nothing extra.
                if (dialogWithTitle != null && dialogWithTitle.isShowing())
                    dialogWithTitle.dismiss();
            }
        });
    }

    private void notifyAdapterAndHideProgressBar() {
        listFriendsShareAdapter.notifyDataSetChanged();
        hideDialog();
        checkDoneButton();
    }

    /**
     * Done is enabled only when the adapter reports at least one selected item, and disabled with
     * a faded color otherwise or when there is no adapter.
     */
    private void checkDoneButton() {
        if (listFriendsShareAdapter != null) {
            if (listFriendsShareAdapter.isAnyItemSelected()) {
                txtDone.setEnabled(true);
                txtDone.setTextColor(getResources().getColor(R.color.white));
            } else {
                txtDone.setEnabled(false);
                txtDone.setTextColor(getResources().getColor(R.color.white_alpha40));
            }
        } else {
            txtDone.setEnabled(false);
            txtDone.setTextColor(getResources().getColor(R.color.white_alpha40));
        }
    }

    private void checkSelectedGetItem() {
        // Past the last friend, the walk ends by closing the dialog and leaving the screen through
        // onBackPressed.
        if (index >= dataListFriend.getListFriend().size()) {
            hideDialog();
            onBackPressed();
            return;
        }
        Friend friend = dataListFriend.getListFriend().get(index);
        // Offline, the walk stops without advancing index, so pressing Done again resumes at this
        // same friend.
        if (!Utilities.isNetworkAvailable(this)) {
            Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), getString(R.string.please_check_your_internet_connection));
            hideDialog();
        } else {
            showDialog(getString(R.string.sending_str));
            if (friend.isSelected) {
                // A one-element ID list, so each selected friend is sent the image separately.
                ArrayList<CharSequence> selectedIds = new ArrayList<>();
                selectedIds.add(friend.id);
                // Example with friends A (selected), B (unselected) and C (selected). A starts an
                // upload; on success the URL is stored and index moves to 1. B is skipped, and C
                // calls updateFirebaseDb with the stored URL. From C, the walk moves on only on an
                // exception, or through the listener registered for A's upload if UploadChatImage
                // calls it.
                if (uploadedImageUrl.length() > 0) {
                    try {
                        uploadChatImage.setFriendId(selectedIds);
                        uploadChatImage.updateFirebaseDb(uploadedImageUrl, null, -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        stepForwardUploadImage();
                    }
                } else {
                    // The upload runs on a new thread. Both callbacks advance the walk, and only
                    // success stores the URL, so after an error the next selected friend starts a
                    // fresh upload.
                    uploadChatImage = new UploadChatImage(this, imageEncoded, null, -1, selectedIds);
                    uploadChatImage.setOnUploadedImageListener(new UploadChatImage.onUploadedImageListener() {
                        @Override
                        public void setOnSuccessListener(String value, ChatMessagesAdapter.ItemMessageUserHolder holder, int index) {
                            uploadedImageUrl = value;
                            stepForwardUploadImage();
                        }

                        @Override
                        public void setOnErrorListener(String value, ChatMessagesAdapter.ItemMessageUserHolder holder, int index) {
                            stepForwardUploadImage();
                        }
                    });
                    new Thread(uploadChatImage).start();
                }
            } else {
                stepForwardUploadImage();
            }
        }
    }

    /**
     * Advances and re-enters the walk; for unselected friends this recursion happens directly,
     * without waiting on any callback.
     */
    private void stepForwardUploadImage() {
        index++;
        checkSelectedGetItem();
    }

    private String getImageUriFromIntent(Intent intent) {
        try {
            // Asks the content provider for the MediaStore DATA column to get a file path; the
            // path list is reset on every call.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            imagesEncodedList = new ArrayList<>();
            if (intent.getData() != null) {
                Uri mImageUri = intent.getData();
                Cursor cursor = getContentResolver().query(mImageUri, filePathColumn, null, null, null);
                if (cursor != null) {
                    try {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        // The path from the first row goes through resolveSharedFilePath, which
                        // may turn it into null.
                        imageEncoded = resolveSharedFilePath(cursor.getString(columnIndex));
                    } finally {
                        cursor.close();
                    }
                }
            } else {
                // For multiple shared items, each URI is queried in turn. Non-null resolved paths
                // are collected, and imageEncoded ends up holding the last item's result.
                if (intent.getClipData() != null) {
                    ClipData mClipData = intent.getClipData();
                    final List<Uri> mArrayUri = new ArrayList<>();
                    for (int i = 0; i < mClipData.getItemCount(); i++) {
                        Uri uri = mClipData.getItemAt(i).getUri();
                        mArrayUri.add(uri);
                        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                        if (cursor != null) {
                            try {
                                cursor.moveToFirst();
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                imageEncoded = resolveSharedFilePath(cursor.getString(columnIndex));
                                if (imageEncoded != null)
                                    imagesEncodedList.add(imageEncoded);
                            } finally {
                                cursor.close();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure shows a toast, and whatever was resolved before the failure is still
            // returned below.
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
        }
        // With two shared images resolving to p1 and p2, this returns p1 even though imageEncoded
        // holds p2. For a single data URI the list stays empty, so imageEncoded is returned.
        if (imagesEncodedList == null) return "";
        else if (imagesEncodedList.size() > 0) return imagesEncodedList.get(0);
        else return imageEncoded;
    }

    /**
     * The canonical form resolves "." and ".." segments and symbolic links before the check. Paths
     * equal to or under the app's data directory become null, and so do null input and IO errors.
     * Appending the separator means a sibling such as /data/data/appx is not matched by
     * /data/data/app.
     */
    private String resolveSharedFilePath(String path) {
        if (path == null) return null;
        try {
            String canonical = new File(path).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            if (canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator))
                return null;
            return canonical;
        } catch (IOException e) {
            return null;
        }
    }
}
