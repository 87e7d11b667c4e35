package com.dorrilor.stubserver;

import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend pushing in-app notifications: writes each entry the backend
 * makes as a new child of Notifications/<userid> in the Firebase stand-in of this process, where
 * NotificationsActivity and HomeActivity's badge read them (all fields strings, Data a JSON text).
 */
final class NotificationWriter {
    void write(String userId, Map<String, String> entry) {
        FirebaseDatabase.getInstance().getReference().child("Notifications/" + userId).push()
                .setValue(new HashMap<String, Object>(entry));
    }
}
