// Stand-in for com.google.firebase.database.ValueEventListener of the Firebase Realtime Database SDK.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {
    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
