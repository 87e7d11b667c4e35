/*
 * Serializable record of one photo: id, image URL, description, date and an int height, all stored
 * as given.
 */
package com.dorrilor.models;

import java.io.Serializable;

public class MyPhotosModel implements Serializable {
    private String imageId;
    private String imgUrl;
    private String description;
    private String date;
    private int height;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The Integer argument is unboxed into the int field, so passing null throws a
     * NullPointerException, while setHeight(240) simply stores 240.
     */
    public void setHeight(Integer height) {
        this.height = height;
    }
}
