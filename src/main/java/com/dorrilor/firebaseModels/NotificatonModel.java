/*
 * The same eight public string fields as NotificationModel, under this separate class name.
 */
package com.dorrilor.firebaseModels;

public class NotificatonModel {
    public String Data;
    public String DateTimeUTC;
    public String Descriptions;
    public String Title;
    public String Type;
    public String isRead;
    public String sendByUserId;
    public String userName;
}
