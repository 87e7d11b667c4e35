/*
 * A user profile plus its id, chat room id, a selection flag defaulting to false, and an attached
 * listener and reference.
 */
package com.dorrilor.firebaseModels;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseReference;

public class Friend extends UserInformation{

    public String id;
    public String idRoom;
    public ChildEventListener childEventListener;
    public DatabaseReference databaseReference;

    public boolean isSelected =false;

    public Friend(){}
}
