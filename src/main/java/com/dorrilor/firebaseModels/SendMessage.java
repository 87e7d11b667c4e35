/*
 * Outgoing message record with sender, receiver, text, time, read flag and image.
 */
package com.dorrilor.firebaseModels;

public class SendMessage {
    public String receiverID;
    public String senderID;
    public String text;
    public String timeStamp;
    public String isRead;
    public String image;
}
