/*
 * Records a friendship between the saved user and friendsModel in Firebase Realtime Database, at
 * Friends/<userId>/<friendId> and at the mirror path Friends/<friendId>/<userId>. run reads the
 * user's entry once. If it exists, FriendStatus in each existing entry is set to the text form of
 * friendStatus. If it is missing, createFriendEntries writes full FriendMessageRoom records for
 * both users. All Firebase work finishes in callbacks, so run returns before any write happens,
 * and exceptions inside callbacks are only printed.
 */
package com.dorrilor.backgroundThreads;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorrilor.database.PrefData;
import com.dorrilor.firebaseModels.FriendMessageRoom;
import com.dorrilor.models.FriendsModel;
import com.dorrilor.models.UserInfo;

public class AddFriendFirebaseThread implements Runnable{

    private FriendsModel friendsModel = null;
    /**
     * Read from saved preferences at construction, so this reflects the user signed in when the
     * object was built, not when run executes.
     */
    private UserInfo userInfo = null;
    /**
     * Boxed Boolean, written to the database as the text "true" or "false" through string
     * concatenation.
     */
    private Boolean friendStatus = false;

    public AddFriendFirebaseThread(Context context,FriendsModel friendsModel, Boolean friendStatus) {
        this.friendsModel = friendsModel;
        this.userInfo = PrefData.getSaveUserInfoPref(context);
        this.friendStatus = friendStatus;
    }

    @Override
    public void run() {
        // run cannot throw checked exceptions, so a failure while starting the read is printed and
        // dropped.
        try {
            addIntoFriendList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a pair of entries that share a key generated by push() as the room id. The user's
     * entry under that key stores the friend's id, and the friend's entry stores the user's id.
     * getKey builds the key on the client without writing anything.
     */
    private void addFriendsIntoFirebase(FriendsModel friendsModel) throws Exception {
        if (friendsModel != null && userInfo != null) {

            DatabaseReference myFriendsRef = FirebaseDatabase.getInstance().getReference().child("Friends").child(userInfo.getUserId());

            String roomId = myFriendsRef.push().getKey();
            if (roomId != null) {

                FriendMessageRoom friendMessageRoom1 = new FriendMessageRoom();
                friendMessageRoom1.setUserID(friendsModel.getId());
                friendMessageRoom1.setMessageRoomID(roomId);
                myFriendsRef.child(roomId).setValue(friendMessageRoom1);

                FriendMessageRoom friendMessageRoom2 = new FriendMessageRoom();
                friendMessageRoom2.setUserID(userInfo.getUserId());
                friendMessageRoom2.setMessageRoomID(roomId);

                DatabaseReference theirFriendsRef = FirebaseDatabase.getInstance().getReference().child("Friends").child(friendsModel.getId());
                theirFriendsRef.child(roomId).setValue(friendMessageRoom2);
            }
        }
    }

    private void addIntoFriendList() throws Exception {

        if (friendsModel != null && userInfo != null) {

            // Firebase child() accepts a slash-separated path, so one call reaches
            // Friends/<userId>/<friendId>.
            DatabaseReference friendEntryRef = FirebaseDatabase.getInstance().getReference().child("Friends/" + userInfo.getUserId() + "/" + friendsModel.getId());

            // One read of this friend's entry under the user decides the path. If it exists,
            // only FriendStatus fields are updated. If it is missing, full entries are created for
            // both users.
            friendEntryRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        DatabaseReference friendStatusRef = FirebaseDatabase.getInstance().getReference().child("Friends/"+userInfo.getUserId()+"/"+friendsModel.getId()+"/FriendStatus");
                        // Only FriendStatus changes here. ChatStatus, UserID and MessageRoomID
                        // keep their stored values.
                        friendStatusRef.setValue(""+ friendStatus);

                        DatabaseReference theirEntryRef = FirebaseDatabase.getInstance().getReference().child("Friends/"+friendsModel.getId()+"/"+userInfo.getUserId());
                        // The mirrored entry is checked separately, so an entry present on one
                        // side only still leads to a write on the other.
                        theirEntryRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    DatabaseReference mRef = FirebaseDatabase.getInstance().getReference().child("Friends/"+friendsModel.getId()+"/"+userInfo.getUserId()+"/FriendStatus");
                                    mRef.setValue(""+ friendStatus);
                                }else{
                                    try {
                                        // createFriendEntries rewrites both entries, including the
                                        // one just updated above, with FriendStatus "true"
                                        // whatever friendStatus holds.
                                        createFriendEntries();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Left empty, so a failed or denied read ends without any write or
                            // notice. The same holds for the outer listener.
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });

                    }else{
                        try {
                            createFriendEntries();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

        }
    }

    private void createFriendEntries() throws Exception {

        if (friendsModel != null && userInfo != null) {

            DatabaseReference myFriendsRef = FirebaseDatabase.getInstance().getReference().child("Friends").child(userInfo.getUserId());
            // Room ids are built from the two ids: user "u1" with friend "f9" stores "u1_f9" on
            // the user's side and "f9_u1" on the friend's side.
            String roomId1 = userInfo.getUserId()+"_"+friendsModel.getId();

            FriendMessageRoom friendMessageRoom1 = new FriendMessageRoom();
            friendMessageRoom1.setChatStatus("false");
            friendMessageRoom1.setUserID(friendsModel.getId());
            friendMessageRoom1.setMessageRoomID(roomId1);
            // New entries always start with ChatStatus "false" and FriendStatus "true", whatever
            // the friendStatus field holds.
            friendMessageRoom1.setFriendStatus("true");
            // setValue replaces whatever is stored at Friends/<userId>/<friendId>, not just the
            // fields set here.
            myFriendsRef.child(friendsModel.getId()).setValue(friendMessageRoom1);

            String roomId2 = friendsModel.getId()+"_"+userInfo.getUserId();

            FriendMessageRoom friendMessageRoom2 = new FriendMessageRoom();
            friendMessageRoom2.setChatStatus("false");
            friendMessageRoom2.setUserID(userInfo.getUserId());
            friendMessageRoom2.setMessageRoomID(roomId2);
            friendMessageRoom2.setFriendStatus("true");

            // onComplete runs whether the write succeeded or failed, since the task result is not
            // checked.
            FirebaseDatabase.getInstance().getReference().child("Friends").child(friendsModel.getId()).child(userInfo.getUserId()).setValue(friendMessageRoom2).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                    DatabaseReference theirFriendsRef = FirebaseDatabase.getInstance().getReference().child("Friends/"+friendsModel.getId());
                    // Reads the friend's whole Friends node. After a successful write it exists,
                    // so FriendStatus is then set to friendStatus. If it is still missing,
                    // createFriendEntries runs again and repeats every write and this read.
                    theirFriendsRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                DatabaseReference mRef = FirebaseDatabase.getInstance().getReference().child("Friends/"+friendsModel.getId()+"/"+userInfo.getUserId()+"/FriendStatus");
                                mRef.setValue(""+ friendStatus);
                            }else{
                                try {
                                    createFriendEntries();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }
            });

        }
    }
}
