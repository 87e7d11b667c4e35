/*
 * Plain pair of a title and a status string whose accessors store values unchanged; unlike most
 * models here it is not Serializable.
 */
package com.dorrilor.models;

public class MemberInfoModel {
    private String title;
    private String status;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
