package com.dorrilor.firebaseModels;

public class UserInformation {

    public String name;
    public String email;
    public String avata;
    public Status status = new Status();
    public Message message = new Message();

    /**
     * The empty message timestamp makes ListFriend.sortList place this user after those with a
     * message rather than parse it.
     */
    public UserInformation(){
        status.isOnline = "false";
        status.timeStamp = "0";

        message.receiverID = "0";
        message.senderID = "0";
        message.text = "";
        message.timeStamp = "";
    }
}
