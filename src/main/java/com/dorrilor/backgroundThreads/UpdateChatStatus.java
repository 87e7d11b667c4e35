package com.dorrilor.backgroundThreads;

import com.google.firebase.database.FirebaseDatabase;

/**
 * Marks the chat between two users as started, on both sides: Friends/<a>/<b>/ChatStatus = "true".
 * Only entries with that flag are listed in the conversation and share lists.
 */
public class UpdateChatStatus implements Runnable {

    private String myId, friendId;

    public UpdateChatStatus(String myId, String friendId) {
        this.myId = myId;
        this.friendId = friendId;
    }

    @Override
    public void run() {
        try {
            FirebaseDatabase.getInstance().getReference().child("Friends/" + myId + "/" + friendId + "/ChatStatus").setValue("true");
            FirebaseDatabase.getInstance().getReference().child("Friends/" + friendId + "/" + myId + "/ChatStatus").setValue("true");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
