/*
 * Serializable carrier for one member's account settings: sixteen String fields, each with a
 * getter and setter that store and return the value untouched. There are no defaults, parsing or
 * validation, so every field is null until its setter is called.
 */
package com.dorrilor.models;

import java.io.Serializable;

/**
 * Being Serializable lets a whole instance travel in an Intent extra or Bundle, and every field is
 * a String, so no custom serialization is needed.
 */
public class AccountSettingModel implements Serializable {
    /**
     * Age is kept apart from dob, and nothing here derives one from the other, so a caller that
     * changes one must update the other itself.
     */
    private String age;
    private String bodyType;
    private String city;
    private String country;
    private String dob;
    private String drinks;
    private String drugs;
    private String ethnicity;
    private String eyeColor;
    private String genderType;
    /**
     * Height is free text; no unit or numeric range is enforced.
     */
    private String height;
    private String lokkingFor;
    /**
     * The field, getter and setter all keep the spelling lokkingFor, so any code that binds
     * properties by name must use that exact spelling.
     */
    private String maritalStatus;
    private String profilePicture;
    private String smoker;
    /**
     * The same holds for to_find, whose accessors are getTo_find and setTo_find.
     */
    private String to_find;

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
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

    public String getGenderType() {
        return genderType;
    }

    public void setGenderType(String genderType) {
        this.genderType = genderType;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getLokkingFor() {
        return lokkingFor;
    }

    public void setLokkingFor(String lokkingFor) {
        this.lokkingFor = lokkingFor;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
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
}
