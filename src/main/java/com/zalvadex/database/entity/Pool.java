/*
 * Holds one pool as Gson builds it from JSON. @SerializedName maps snake_case keys such as
 * pool_type_id to fields, and unannotated fields are read under their own names. Nested user
 * objects for creator, leader and me, plus the leaderboard list, come from the same payload. The
 * class stores and returns them unchanged and computes nothing.
 */
package com.zalvadex.database.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Pool {
    private int id;

    /**
     * The pool_type object and pool_type_id come from separate keys, and setting one does not
     * update the other.
     */
    @SerializedName("pool_type")
    private PoolType poolType;

    private String title;

    @SerializedName("pool_type_id")
    private int poolTypeId;

    private String image;

    /**
     * Likewise, user_id is stored apart from the creator object and is not checked against it.
     */
    @SerializedName("user_id")
    private int userId;

    /**
     * The getter returns this list itself, so changes made by a caller show up in the pool. The
     * list is null when its key is absent.
     */
    private ArrayList<User> leaderboard;

    @SerializedName("total_users")
    private int totalUsers;

    private boolean joined;

    private User creator;

    private User leader;

    private User me;

    /**
     * Has no annotation, so the JSON key is the field name landing_page exactly as written.
     */
    private String landing_page;

    /**
     * Kept as an int, so the JSON must give a number here; a true/false value would fail to parse
     * into it.
     */
    @SerializedName("shareable")
    private int shareable;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public PoolType getPoolType() {
        return poolType;
    }

    public void setPoolType(PoolType poolType) {
        this.poolType = poolType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPoolTypeId() {
        return poolTypeId;
    }

    public void setPoolTypeId(int poolTypeId) {
        this.poolTypeId = poolTypeId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public ArrayList<User> getLeaderboard() {
        return leaderboard;
    }

    public void setLeaderboard(ArrayList<User> leaderboard) {
        this.leaderboard = leaderboard;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public int getTotalUsers() {
        return totalUsers;
    }

    public void setTotalUsers(int totalUsers) {
        this.totalUsers = totalUsers;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public User getLeader() {
        return leader;
    }

    public void setLeader(User leader) {
        this.leader = leader;
    }

    public User getMe() {
        return me;
    }

    public void setMe(User me) {
        this.me = me;
    }

    public String getLanding_page() {
        return landing_page;
    }

    public void setLanding_page(String landing_page) {
        this.landing_page = landing_page;
    }

    public int getShareable() {
        return shareable;
    }

    public void setShareable(int shareable) {
        this.shareable = shareable;
    }
}
