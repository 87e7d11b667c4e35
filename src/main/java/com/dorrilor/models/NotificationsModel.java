/*
 * Holder for one notification entry: payload data, UTC timestamp, descriptions, node key, type,
 * read flag, sender id, title and user name, all strings kept as set. Unlike most models here it
 * does not implement Serializable, so it cannot be passed whole as a Serializable extra.
 */
package com.dorrilor.models;

public class NotificationsModel {
    private String data;
    private String dateTimeUTC;
    private String descriptions;
    private String nodeKey;
    private String type;
    /**
     * isRead is a String, not a boolean, so code must compare it against the exact text the source
     * stores; a null value means it was never set.
     */
    private String isRead;
    private String sendByUserId;
    private String title;
    private String userName;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDateTimeUTC() {
        return dateTimeUTC;
    }

    public void setDateTimeUTC(String dateTimeUTC) {
        this.dateTimeUTC = dateTimeUTC;
    }

    public String getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(String descriptions) {
        this.descriptions = descriptions;
    }

    public String getNodeKey() {
        return nodeKey;
    }

    public void setNodeKey(String nodeKey) {
        this.nodeKey = nodeKey;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getSendByUserId() {
        return sendByUserId;
    }

    public void setSendByUserId(String sendByUserId) {
        this.sendByUserId = sendByUserId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
