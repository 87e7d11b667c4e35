/*
 * Serializable profile of one user: identity (userId, username, name, email), profile picture,
 * location, and appearance and lifestyle details. All twenty-one fields are Strings kept exactly
 * as set, with no parsing, validation or derived value, and each is null until its setter runs.
 */
package com.dorrilor.models;

import java.io.Serializable;

/**
 * Serializable lets the whole profile be stored or passed in a Bundle or Intent extra as one
 * object.
 */
public class UserInfo implements Serializable {
    private String bodyType;
    private String cars;
    private String childrens;
    private String city;
    /**
     * dob is text without a fixed format, so computing an age needs parsing and a null check.
     */
    private String dob;
    private String drinks;
    private String drugs;
    /**
     * The email is held as given; no format check is made.
     */
    private String email;
    private String ethnicity;
    private String eyeColor;
    private String gender;
    /**
     * Height has no unit or range check.
     */
    private String height;
    /**
     * lookingForA, materialStatus, selectCountry and profilePic hold details that other models
     * name lookingFor or lokkingFor, maritalStatus, country, and profilePicture or image.
     * Conversions between these models must map the names by hand.
     */
    private String lookingForA;
    private String materialStatus;
    private String name;
    private String profilePic;
    private String selectCountry;
    private String smoker;
    private String to_find;
    /**
     * userId and username are separate fields; changing one does not update the other.
     */
    private String userId;
    private String username;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public String getLookingForA() {
        return lookingForA;
    }

    public void setLookingForA(String lookingForA) {
        this.lookingForA = lookingForA;
    }

    public String getMaterialStatus() {
        return materialStatus;
    }

    public void setMaterialStatus(String materialStatus) {
        this.materialStatus = materialStatus;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getSelectCountry() {
        return selectCountry;
    }

    public void setSelectCountry(String selectCountry) {
        this.selectCountry = selectCountry;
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
