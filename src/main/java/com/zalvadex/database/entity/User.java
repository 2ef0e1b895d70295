package com.zalvadex.database.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A user. The "me" entry of a contest or pool is a membership record of the same shape: it carries
 * points, place, wins and loss, and nests the person under "user".
 */
public class User {
    private int id;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    private String picture;

    @SerializedName("created_at")
    private String createdAt;

    private Points points;

    private int place;

    private int wins;

    private int loss;

    private User user;

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPicture() {
        return picture;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Points getPoints() {
        return points;
    }

    public int getPlace() {
        return place;
    }

    public int getWins() {
        return wins;
    }

    public int getLoss() {
        return loss;
    }

    public User getUser() {
        return user;
    }
}
