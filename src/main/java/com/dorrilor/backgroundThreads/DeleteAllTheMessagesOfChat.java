package com.dorrilor.backgroundThreads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dorrilor.database.PrefData;
import com.dorrilor.firebaseModels.Friend;
import com.dorrilor.models.UserInfo;

/**
 * Deletes the user's copy of a conversation: every message of the user's room with the friend,
 * then the chat flag Friends/<user>/<friend>/ChatStatus goes back to "false" so the conversation
 * leaves the lists until a new message sets it again. The friend's copy stays. The listener gets
 * the list position on the UI thread once both writes are done.
 */
public class DeleteAllTheMessagesOfChat implements Runnable {

    private Activity activity;
    private Friend friend;
    private int position;
    private onCompletionListener onCompletionListener;

    public DeleteAllTheMessagesOfChat(Activity activity, Friend friend, int position) {
        this.activity = activity;
        this.friend = friend;
        this.position = position;
    }

    public void setOnCompletionListener(onCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    @Override
    public void run() {
        try {
            final UserInfo userInfo = PrefData.getSaveUserInfoPref(activity);
            FirebaseDatabase.getInstance().getReference().child("Messages/" + friend.idRoom).removeValue(new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                    if (databaseError != null) {
                        return;
                    }
                    FirebaseDatabase.getInstance().getReference()
                            .child("Friends/" + userInfo.getUserId() + "/" + friend.id + "/ChatStatus")
                            .setValue("false")
                            .addOnCompleteListener(task -> activity.runOnUiThread(() -> {
                                if (onCompletionListener != null) {
                                    onCompletionListener.setOnCompleteListeners(position);
                                }
                            }));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface onCompletionListener {
        void setOnCompleteListeners(int position);
    }
}
