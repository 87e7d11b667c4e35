/*
 * Serializable record of one event: location (address, city, state, country, zipcode,
 * coordinates), start and end schedule, booking details, dress code, image, and a user's id, name
 * and image. Nearly every field is a String held exactly as set; only eventStatus is an int.
 * Accessors store and return values unchanged, with no parsing, checks or derived values.
 */
package com.dorrilor.models;

import java.io.Serializable;

/**
 * Serializable, so a whole event can be handed to another screen in an Intent extra; all fields
 * are Strings or an int, which serialize without custom code.
 */
public class EventsModel implements Serializable {
    private String address;
    private String bookingDescription;
    /**
     * Price is text: no currency, decimal format or non-negative check is applied, so callers must
     * parse it themselves.
     */
    private String bookingPrice;
    private String city;
    private String country;
    private String dressCode;
    /**
     * Dates and times are four separate strings; nothing here combines them or checks that the end
     * comes after the start.
     */
    private String endDate;
    private String endTime;
    private String eventDescription;
    private String eventLocationName;
    private String id;
    private String image;
    /**
     * Coordinates are stored as strings, so a map or distance calculation must parse them, for
     * example with Double.parseDouble(latitude), and must handle a null or malformed value.
     */
    private String latitude;
    private String longitude;
    private String startDate;
    private String startTime;
    private String state;
    /**
     * Capacity is also a string, so any numeric comparison needs parsing first.
     */
    private String totalSpace;
    private String username;
    private String zipcode;
    /**
     * This is the only primitive field: it reads 0 before setEventStatus is called, whereas every
     * String field reads null.
     */
    private int eventStatus;
    /**
     * userId, username and userimage are independent fields; setting one leaves the others as they
     * were.
     */
    private String userId;
    private String userimage;
    private String bookingName;
    private String createDate;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBookingDescription() {
        return bookingDescription;
    }

    public void setBookingDescription(String bookingDescription) {
        this.bookingDescription = bookingDescription;
    }

    public String getBookingPrice() {
        return bookingPrice;
    }

    public void setBookingPrice(String bookingPrice) {
        this.bookingPrice = bookingPrice;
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

    public String getDressCode() {
        return dressCode;
    }

    public void setDressCode(String dressCode) {
        this.dressCode = dressCode;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    public String getEventLocationName() {
        return eventLocationName;
    }

    public void setEventLocationName(String eventLocationName) {
        this.eventLocationName = eventLocationName;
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

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(String totalSpace) {
        this.totalSpace = totalSpace;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public int getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(int eventStatus) {
        this.eventStatus = eventStatus;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserimage() {
        return userimage;
    }

    public void setUserimage(String userimage) {
        this.userimage = userimage;
    }

    public void setBookingName(String bookingName) {
        this.bookingName = bookingName;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
