/*
 * Records a mutual friendship in Firebase Realtime Database when run, usually on a background
 * thread. The constructor captures the friend and the signed-in user read from saved preferences.
 * run then writes one entry under each user's Friends node, and both entries share a single
 * generated key that also serves as their message room ID.
 */
package com.dorrilor.services;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dorrilor.database.PrefData;
import com.dorrilor.firebaseModels.FriendMessageRoom;
import com.dorrilor.models.FriendsModel;
import com.dorrilor.models.UserInfo;

public class AddFriendFirebaseThread implements Runnable{

    private FriendsModel friendsModel = null;
    private UserInfo userInfo = null;


    public AddFriendFirebaseThread(Context context, FriendsModel friendsModel) {
        this.friendsModel = friendsModel;
        // User info is read once here, so run uses the account saved at construction time; if none
        // is saved, run writes nothing.
        this.userInfo = PrefData.getSaveUserInfoPref(context);
    }

    @Override
    public void run() {
        try {
            addFriendsIntoFirebase(friendsModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to add friend list in firebase
     *
     * @param friendsModel : friend add data
     */
    private void addFriendsIntoFirebase(FriendsModel friendsModel) throws Exception {
        if (friendsModel != null) {
            if (userInfo != null) {
                DatabaseReference myFriendsRef = FirebaseDatabase.getInstance().getReference().child("Friends").child(userInfo.getUserId());
                // push() makes a unique key on the client with no network round trip; the same key
                // becomes both entries' child name and message room ID, so each user finds the
                // same room.
                String id = myFriendsRef.push().getKey();
                if (id != null) {
                    FriendMessageRoom friendMessageRoom = new FriendMessageRoom();
                    friendMessageRoom.setUserID(friendsModel.getId());
                    friendMessageRoom.setMessageRoomID(id);
                    myFriendsRef.child(id).setValue(friendMessageRoom);

                    FriendMessageRoom friendMessageRoom1 = new FriendMessageRoom();
                    friendMessageRoom1.setUserID(userInfo.getUserId());
                    friendMessageRoom1.setMessageRoomID(id);
                    // The mirror entry under the friend's node points back at the current user;
                    // these are two separate setValue calls, so one can land while the other
                    // fails.
                    FirebaseDatabase.getInstance().getReference().child("Friends").child(friendsModel.getId()).child(id).setValue(friendMessageRoom1);
                }
            }
        }
    }
}
