/*
 * Plain pair of a title and a settingTitle string, each stored and returned unchanged; it is not
 * Serializable, so it cannot go into an Intent extra as a Serializable.
 */
package com.dorrilor.models;

public class GeneralInfoAccModel {
    private String title;
    private String settingTitle;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSettingTitle() {
        return settingTitle;
    }

    public void setSettingTitle(String settingTitle) {
        this.settingTitle = settingTitle;
    }
}
