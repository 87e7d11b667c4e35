/*
 * Writes the string "true" to isRead under Notifications/<userId>/<notifKey> for the user saved in
 * preferences.
 */
package com.dorrilor.backgroundThreads;

import android.content.Context;

import com.google.firebase.database.FirebaseDatabase;
import com.dorrilor.database.PrefData;
import com.dorrilor.models.UserInfo;

/**
 * Marks the saved user's notification Notifications/<userId>/<notifKey> as read. run prints any
 * exception and does not rethrow it.
 */
public class UpdateNotificationStatus implements Runnable {

    private UserInfo userInfo = null;
    private String notifKey = null;

    public UpdateNotificationStatus(Context context, String notifKey) {
        // The user is read when the task is built, not when it runs.
        this.userInfo = PrefData.getSaveUserInfoPref(context);
        this.notifKey = notifKey;
    }

    @Override
    public void run() {
        try {
            // A missing key, user or user id skips the write without any error.
            if (notifKey != null && userInfo != null && userInfo.getUserId() != null) {
                FirebaseDatabase.getInstance().getReference().child("Notifications").child(userInfo.getUserId())
                        .child(notifKey).child("isRead").setValue("true");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
