/*
 * Chat-room link record whose four capitalized fields use @PropertyName on each getter and setter,
 * so Firebase reads and writes the keys exactly as written. It is Serializable, so instances can
 * be written with Java serialization.
 */
package com.dorrilor.firebaseModels;

import com.google.firebase.database.PropertyName;

import java.io.Serializable;

public class FriendMessageRoom implements Serializable{

    private String UserID;
    private String MessageRoomID;
    private String ChatStatus;
    private String FriendStatus;

    /**
     * Without the annotation the key would come from the method name and would not match the
     * capitalized key.
     */
    @PropertyName("UserID")
    public String getUserID() {
        return this.UserID;
    }

    @PropertyName("UserID")
    public void setUserID(String userID) {
        this.UserID = userID;
    }

    @PropertyName("MessageRoomID")
    public String getMessageRoomID() {
        return this.MessageRoomID;
    }

    @PropertyName("MessageRoomID")
    public void setMessageRoomID(String messageRoomID) {
        this.MessageRoomID = messageRoomID;
    }

    @PropertyName("ChatStatus")
    public String getChatStatus() {
        return this.ChatStatus;
    }

    @PropertyName("ChatStatus")
    public void setChatStatus(String chatStatus) {
        this.ChatStatus = chatStatus;
    }

    @PropertyName("FriendStatus")
    public String getFriendStatus() {
        return this.FriendStatus;
    }

    @PropertyName("FriendStatus")
    public void setFriendStatus(String friendStatus) {
        this.FriendStatus = friendStatus;
    }
}
