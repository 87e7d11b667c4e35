package com.dorrilor.backgroundThreads;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorrilor.models.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sets isRead "true" on a message the user received, in both copies of it (the user's room and
 * the friend's room share the message key). A copy that was deleted is left absent.
 */
public class UpdateReadStatus implements Runnable {

    private DataSnapshot dataSnapshot;
    private UserInfo userInfo;
    private ArrayList<CharSequence> idFriend;

    public UpdateReadStatus(DataSnapshot dataSnapshot, UserInfo userInfo, ArrayList<CharSequence> idFriend) {
        this.dataSnapshot = dataSnapshot;
        this.userInfo = userInfo;
        this.idFriend = idFriend;
    }

    @Override
    public void run() {
        try {
            HashMap<String, Object> message = (HashMap<String, Object>) dataSnapshot.getValue();
            // Only messages sent to this user and not read yet are marked.
            if (message != null && userInfo.getUserId().equals(message.get("receiverID")) && !"true".equals(message.get("isRead"))) {
                String key = dataSnapshot.getKey();
                markRead("Messages/" + userInfo.getUserId() + "_" + idFriend.get(0) + "/" + key);
                markRead("Messages/" + idFriend.get(0) + "_" + userInfo.getUserId() + "/" + key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void markRead(String path) {
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child(path);
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    reference.child("isRead").setValue("true");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }
}
