/*
 * Keeps the current user's node at Users/<uid> in Firebase Realtime Database up to date, covering
 * online status with a UTC timestamp and the profile picture URL. Both public methods first check
 * for an active network, then read the node once from a new thread. If the node does not exist,
 * they create it from the saved email and name and write status only after that write completes;
 * otherwise they change just the needed children. Status values are stored as strings.
 */
package com.dorrilor.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorrilor.database.PrefData;
import com.dorrilor.firebaseModels.UserInformation2;
import com.dorrilor.utils.Utilities;

public class FirebaseChatUtils {

    /**
     * In this method, we are updating user present status
     */
    public static void updateUserStatus(final Context context, final Boolean status) {
        Log.e("Status ", "Called");
        // When offline the update is simply dropped; nothing queues or retries it.
        if (isNetworkConnected(context)) {
            final String uid = PrefData.getSaveUserInfoPref(context).getUserId();
            // Without a saved user id there is no node to address, so nothing is written.
            if (uid != null && !uid.equals("")) {
                // The thread only registers the listener; Firebase delivers onDataChange on the
                // main thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FirebaseDatabase.getInstance().getReference().child("Users/" + uid)
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot snapshot) {
                                        // A missing node means the user has no record yet, so the
                                        // full record is built from saved preferences with an
                                        // empty picture URL.
                                        if (snapshot != null && !snapshot.exists()) {
                                            UserInformation2 userInformation2 = new UserInformation2();
                                            userInformation2.email = PrefData.getSaveUserInfoPref(context).getEmail();
                                            userInformation2.name = PrefData.getSaveUserInfoPref(context).getName();
                                            userInformation2.profilePicUrl = "";
                                            FirebaseDatabase.getInstance().getReference().
                                                    child("Users/" + PrefData.getSaveUserInfoPref(context).getUserId()).
                                                    setValue(userInformation2).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                // Status is written only after the whole node is
                                                // set, because setValue on Users/<uid> replaces all
                                                // its children and would wipe a Status written
                                                // earlier.
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    // Stored as the string "true" or "false" rather than
                                                    // a boolean.
                                                    FirebaseDatabase.getInstance().getReference()
                                                            .child("Users/" + uid + "/Status/isOnline")
                                                            .setValue("" + String.valueOf(status));

                                                    // The timestamp is the value returned by
                                                    // getLocalToUTC, stored as a string.
                                                    FirebaseDatabase.getInstance().getReference()
                                                            .child("Users/" + uid + "/Status/timeStamp")
                                                            .setValue("" + Utilities.getLocalToUTC());
                                                }
                                            });
                                        } else {
                                            // The node already exists, so only the two Status
                                            // children change and the name, email and picture stay
                                            // as they are.
                                            FirebaseDatabase.getInstance().getReference()
                                                    .child("Users/" + uid + "/Status/isOnline")
                                                    .setValue("" + String.valueOf(status));

                                            FirebaseDatabase.getInstance().getReference()
                                                    .child("Users/" + uid + "/Status/timeStamp")
                                                    .setValue("" + Utilities.getLocalToUTC());
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                        // A failed read is only logged, and no status is written.
                                        Log.e("databaseError", "" + databaseError.getMessage());
                                    }
                                });
                    }
                });
                thread.start();
            }
        }
    }

    /**
     * In this method, we are updating/ creating user profile picture
     */
    public static void updateProfilePicture(final Context context, final String url) {
        // The user id is read before the network check and, unlike in updateUserStatus, is not
        // tested for null or empty.
        final String uid = PrefData.getSaveUserInfoPref(context).getUserId();
        if (isNetworkConnected(context)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    FirebaseDatabase.getInstance().getReference().child("Users/" + uid).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            if (snapshot != null && !snapshot.exists()) {
                                UserInformation2 userInformation2 = new UserInformation2();
                                userInformation2.email = PrefData.getSaveUserInfoPref(context).getEmail();
                                userInformation2.name = PrefData.getSaveUserInfoPref(context).getName();
                                // A newly created node gets the given URL straight away, so no
                                // separate picture write is needed.
                                userInformation2.profilePicUrl = url;
                                FirebaseDatabase.getInstance().getReference().
                                        child("Users/" + PrefData.getSaveUserInfoPref(context).getUserId()).
                                        setValue(userInformation2).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // Creating the node here always marks the user online,
                                        // whatever status they had before.
                                        FirebaseDatabase.getInstance().getReference()
                                                .child("Users/" + uid + "/Status/isOnline")
                                                .setValue("true");
                                        FirebaseDatabase.getInstance().getReference()
                                                .child("Users/" + uid + "/Status/timeStamp")
                                                .setValue("" + Utilities.getLocalToUTC());
                                    }
                                });
                            } else {
                                // For an existing node only profilePicUrl is replaced, which
                                // leaves Status untouched.
                                FirebaseDatabase.getInstance().getReference().child("Users/" + uid + "/profilePicUrl").setValue(url);
                            }
                        }

                        // A cancelled read is ignored silently, so the picture URL is not saved.
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }
            });
            thread.start();
        }
    }

    /**
     * check network connection or not
     *
     * @return true or else false
     */
    private static boolean isNetworkConnected(Context context) {
        try {
            // A non-null active network means some network is up, not that the database server can
            // be reached.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                return cm.getActiveNetworkInfo() != null;
            }
            return false;
        } catch (Exception e) {
            // Any exception counts as connected, so the update still goes ahead.
            return true;
        }
    }

}
