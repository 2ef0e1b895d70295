package com.zalvadex.database.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Someone who can be invited to a pool: a user from the server, a phone contact with an email, or a
 * Facebook friend.
 */
public class Person {
    private int id;

    @SerializedName("first_name")
    private String firstName = "";

    @SerializedName("last_name")
    private String lastName = "";

    private String email;

    private String facebookID;

    private String thumbnailURL;

    @SerializedName("picture")
    private String avatarImage;

    private String location;

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFacebookID() {
        return facebookID;
    }

    public void setFacebookID(String facebookID) {
        this.facebookID = facebookID;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public String getAvatarImage() {
        return avatarImage;
    }

    public String getLocation() {
        return location;
    }

    private int position;

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The same person in any list: a server user by id, a Facebook friend by id, a phone contact
     * by email.
     */
    private String identity() {
        return id != 0 ? "user " + id : facebookID != null ? "facebook " + facebookID : "email " + email;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Person && identity().equals(((Person) other).identity());
    }

    @Override
    public int hashCode() {
        return identity().hashCode();
    }
}
