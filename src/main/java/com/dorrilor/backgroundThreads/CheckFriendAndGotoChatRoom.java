/*
 * Opens a chat with friendsModel. It checks the network, shows a "please wait" dialog and reads
 * Friends/<userId>/<friendId> once. If that entry exists, it starts ChatActivity with the friend
 * id, room id, name and image in a bundle. If it is missing, addIntoFriendList writes entries for
 * both users with FriendStatus "false" and runs the check again. The dialog and toast go through
 * runOnUiThread, so run may be called off the main thread, but context must be an Activity.
 */
package com.dorrilor.backgroundThreads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorrilor.R;
import com.dorrilor.activities.drawerActivities.ChatActivity;
import com.dorrilor.database.PrefData;
import com.dorrilor.firebaseModels.FriendMessageRoom;
import com.dorrilor.models.FriendsModel;
import com.dorrilor.models.UserInfo;
import com.dorrilor.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckFriendAndGotoChatRoom implements Runnable{

    private FriendsModel friendsModel = null;
    private UserInfo userInfo = null;
    private Context context;
    /**
     * Built once from context in the constructor. showDialog and hideDialog only reuse it.
     */
    private Dialog dialogWithTitle;

    public CheckFriendAndGotoChatRoom(Context context, FriendsModel friendsModel) {
        this.context = context;
        this.friendsModel = friendsModel;
        userInfo = PrefData.getSaveUserInfoPref(context);
        dialogWithTitle = Utilities.getDialogWithTitle(context);
    }

    //Show Dialog
    private void showDialog(String title){
        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                if (dialogWithTitle != null) {
                    // The dialog layout must contain R.id.TxtTitle, or setText throws on the null
                    // view.
                    TextView TxtTitle = dialogWithTitle.findViewById(R.id.TxtTitle);
                    TxtTitle.setText(title);
                    dialogWithTitle.show();
                }
            }
        });

    }

    //Hide Dialog
    private void hideDialog(){
        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                if (dialogWithTitle != null) {
                    // Dismissing only a showing dialog makes repeated hide calls harmless.
                    if (dialogWithTitle.isShowing()){
                        dialogWithTitle.dismiss();
                    }

                }
            }
        });

    }


    @Override
    public void run() {
        try {
            checkFriendAvailability();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkFriendAvailability() throws Exception {

        // With no network, only a toast is shown, and the method returns before any dialog or
        // read.
        if (!Utilities.isNetworkAvailable(context)) {
            ((Activity)context).runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        // If either the friend or the saved user is null, nothing is shown and no read is made.
        if (friendsModel != null && userInfo != null) {

            showDialog(context.getResources().getString(R.string.please_wait_str));

            DatabaseReference mRef = FirebaseDatabase.getInstance().getReference().child("Friends/"+userInfo.getUserId()+"/"+friendsModel.getId());
            mRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    try {
                        Log.e("dataSnapshot ",""+dataSnapshot);
                        // A null value means nothing is stored at this path, which is the signal
                        // to create the entries.
                        if (dataSnapshot.getValue() != null){

                            // The cast assumes the node holds child fields. A plain value would
                            // throw ClassCastException, which the catch below handles by hiding
                            // the dialog.
                            HashMap map = (HashMap) dataSnapshot.getValue();
                            Log.e("map ",""+map);
                            // String.valueOf turns a missing key into the text "null" rather than
                            // a null reference.
                            String chatStatus = String.valueOf(map.get("ChatStatus"));
                            String userID = String.valueOf(map.get("UserID"));
                            String messageRoomID = String.valueOf(map.get("MessageRoomID"));
                            String friendStatus = String.valueOf(map.get("FriendStatus"));

                            Bundle bundle = new Bundle();
                            // The friend id goes in as a single-element CharSequence list, and the
                            // whole bundle travels under the "bundle" extra.
                            ArrayList<CharSequence> list = new ArrayList<>();
                            list.add(userID);
                            bundle.putCharSequenceArrayList("intent_key_friend_id", list);
                            bundle.putString("intent_key_room_id", messageRoomID);
                            bundle.putString("intent_key_friend_name", friendsModel.getName());
                            bundle.putString("intent_key_image", friendsModel.getImage());
                            Intent intent = new Intent(context, ChatActivity.class);
                            intent.putExtra("bundle",bundle);
                            context.startActivity(intent);
                            hideDialog();

                        }else{
                            // Creates the entries and then runs checkFriendAvailability again
                            // through this method.
                            addIntoFriendList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        hideDialog();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // A failed read is only logged and the dialog dismissed. The user gets no
                    // toast.
                    Log.e("onCancelled ", "" + databaseError.getMessage());
                    hideDialog();
                }
            });
        }
    }

    private void addIntoFriendList() throws Exception {

        if (friendsModel != null && userInfo != null) {

            DatabaseReference myFriendsRef = FirebaseDatabase.getInstance().getReference().child("Friends").child(userInfo.getUserId());
            // Same id scheme as AddFriendFirebaseThread: "u1_f9" on the user's side, "f9_u1" on
            // the friend's.
            String roomId1 = userInfo.getUserId()+"_"+friendsModel.getId();

            FriendMessageRoom friendMessageRoom1 = new FriendMessageRoom();
            friendMessageRoom1.setChatStatus("false");
            friendMessageRoom1.setUserID(friendsModel.getId());
            friendMessageRoom1.setMessageRoomID(roomId1);
            // FriendStatus starts as "false" here, while
            // AddFriendFirebaseThread.createFriendEntries writes "true".
            friendMessageRoom1.setFriendStatus("false");
            myFriendsRef.child(friendsModel.getId()).setValue(friendMessageRoom1);

            String roomId2 = friendsModel.getId()+"_"+userInfo.getUserId();

            FriendMessageRoom friendMessageRoom2 = new FriendMessageRoom();
            friendMessageRoom2.setChatStatus("false");
            friendMessageRoom2.setUserID(userInfo.getUserId());
            friendMessageRoom2.setMessageRoomID(roomId2);
            friendMessageRoom2.setFriendStatus("false");
            FirebaseDatabase.getInstance().getReference().child("Friends").child(friendsModel.getId()).child(userInfo.getUserId()).setValue(friendMessageRoom2);

            // The check runs again right after the two setValue calls are issued, without waiting
            // for them to complete, and shows the dialog again before its read.
            checkFriendAvailability();
        }
    }
}
