/*
 * Holds one user's profile fields as a Serializable bean, filled through setters and read through
 * getters. Every field except ImageList is a String, including Latitude, Longitude, KmAway and
 * Age, so callers must parse them before doing arithmetic. No field has a default, so any value
 * not set reads as null.
 */
package com.melvoza.mingle.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UsersData implements Serializable {

    /**
     * Coordinates, distance and age are kept as text exactly as set; nothing here checks that they
     * are numeric.
     */
    private String CustomerId, FirstName, PhotoPath, Latitude, Longitude, KmAway, Age;
    private String StatusLine, StatusLastUpdatedOn;
    private ArrayList<String> ImageList;
    private String Address;

    /**
     * Returns the stored list reference, not a copy, so adding or removing items through it
     * changes this object.
     */
    public ArrayList<String> getImageList() {
        return ImageList;
    }

    public void setImageList(ArrayList<String> ImageList) {
        this.ImageList = ImageList;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public void setCustomerId(String CustomerId) {
        this.CustomerId = CustomerId;
    }

    public String getStatusLastUpdatedOn() {
        return StatusLastUpdatedOn;
    }

    public void setStatusLastUpdatedOn(String StatusLastUpdatedOn) {
        this.StatusLastUpdatedOn = StatusLastUpdatedOn;
    }

    public void setFirstName(String FirstName) {
        this.FirstName = FirstName;
    }

    public void setPhotoPath(String PhotoPath) {
        this.PhotoPath = PhotoPath;
    }

    public void setLatitude(String Latitude) {
        this.Latitude = Latitude;
    }

    public void setLongitude(String Longitude) {
        this.Longitude = Longitude;
    }

    public void setAge(String Age) {
        this.Age = Age;
    }

    public void setKmAway(String KmAway) {
        this.KmAway = KmAway;
    }

    public String getCustomerId() {
        return CustomerId;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getPhotoPath() {
        return PhotoPath;
    }

    public String getLatitude() {
        return Latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public String getAge() {
        return Age;
    }

    public String getKmAway() {
        return KmAway;
    }

    public String getStatusLine() {
        return StatusLine;
    }

    public void setStatusLine(String StatusLine) {
        this.StatusLine = StatusLine;
    }
}
