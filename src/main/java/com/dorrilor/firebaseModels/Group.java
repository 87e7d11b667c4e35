/*
 * A Room that also has its own id and a friend list.
 */
package com.dorrilor.firebaseModels;

public class Group extends Room {

    public String id;
    public ListFriend listFriend = new ListFriend();
}
