/*
 * Serializable record of one member's profile, relationship and account data: appearance and
 * lifestyle details, friendStatus, loginStatus, and fields such as email, deviceType and
 * firebaseToken. All twenty-seven fields are Strings stored exactly as given, with no parsing or
 * checks, and each starts as null.
 */
package com.dorrilor.models;

import java.io.Serializable;

/**
 * Implementing Serializable lets an instance be placed in an Intent extra or Bundle, and every
 * field is a String, so no custom serialization is needed.
 */
public class FriendsModel implements Serializable {
    private String bodyType;
    private String cars;
    private String childrens;
    private String city;
    private String country;
    /**
     * dob is a string with no fixed format, so age calculations must parse it and handle null.
     */
    private String dob;
    private String drinks;
    private String drugs;
    private String ethnicity;
    private String eyeColor;
    /**
     * friendStatus, loginStatus and status are three separate strings with no fixed set of values
     * enforced here. Code comparing them must match the exact strings the data source sends.
     */
    private String friendStatus;
    /**
     * This field is named gender here but genderType in AccountSettingModel. The looking-for field
     * is lookingFor here, lokkingFor there and lookingForA in UserInfo. Copying between these
     * models must therefore map each field by hand.
     */
    private String gender;
    /**
     * Height is free text, with no unit enforced.
     */
    private String height;
    private String id;
    private String image;
    private String lookingFor;
    private String maritalStatus;
    private String name;
    private String smoker;
    private String to_find;
    private String username;
    private String loginStatus;
    private String date;
    private String deviceType;
    private String email;
    /**
     * The token is kept as plain text alongside email and deviceType; this class neither refreshes
     * nor checks it.
     */
    private String firebaseToken;
    private String status;

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public String getCars() {
        return cars;
    }

    public void setCars(String cars) {
        this.cars = cars;
    }

    public String getChildrens() {
        return childrens;
    }

    public void setChildrens(String childrens) {
        this.childrens = childrens;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getDrinks() {
        return drinks;
    }

    public void setDrinks(String drinks) {
        this.drinks = drinks;
    }

    public String getDrugs() {
        return drugs;
    }

    public void setDrugs(String drugs) {
        this.drugs = drugs;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public String getEyeColor() {
        return eyeColor;
    }

    public void setEyeColor(String eyeColor) {
        this.eyeColor = eyeColor;
    }

    public String getFriendStatus() {
        return friendStatus;
    }

    public void setFriendStatus(String friendStatus) {
        this.friendStatus = friendStatus;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLookingFor() {
        return lookingFor;
    }

    public void setLookingFor(String lookingFor) {
        this.lookingFor = lookingFor;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSmoker() {
        return smoker;
    }

    public void setSmoker(String smoker) {
        this.smoker = smoker;
    }

    public String getTo_find() {
        return to_find;
    }

    public void setTo_find(String to_find) {
        this.to_find = to_find;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
