/*
 * A separate class with the same six public string fields as SendMessage.
 */
package com.dorrilor.firebaseModels;

public class SendMessageOther {
    public String receiverID;
    public String senderID;
    public String text;
    public String timeStamp;
    public String isRead;
    public String image;
}
