/*
 * Chat message record made of public string fields. imageUploadStatus holds one of the two status
 * constants declared below.
 */
package com.dorrilor.firebaseModels;

public class Message {

    public String image;
    public String imagePath;
    public String isRead;
    public String receiverID;
    public String senderID;
    public String text;
    public String timeStamp;
    public String nodeKey;
    public String imageUploadStatus; // started, pending


    public final static String STATUS_STARTED = "started";
    public final static String STATUS_PENDING = "pending";
}
