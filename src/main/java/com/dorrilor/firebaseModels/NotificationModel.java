/*
 * Notification record of public string fields, which Firebase maps by their names as written.
 */
package com.dorrilor.firebaseModels;

public class NotificationModel {
    public String Data;
    public String DateTimeUTC;
    public String Descriptions;
    public String Title;
    public String Type;
    public String isRead;
    public String sendByUserId;
    public String userName;
}
