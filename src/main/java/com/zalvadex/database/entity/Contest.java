/*
 * Holds one contest as Gson reads it from JSON. @SerializedName ties each snake_case key, such as
 * ends_at or total_users, to its camelCase field. Fields without the annotation use their own name
 * as the key under Gson's default naming. Nested objects (sponsor, me, the leaderboard and leagues
 * lists) are parsed into Sponsor, User and League in the same pass. Every getter returns the
 * stored value and every setter overwrites it, with no checking or conversion, so time fields stay
 * as the text that arrived.
 */
package com.zalvadex.database.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Contest {

    /**
     * This and the other time fields (created_at, ends_at, start_at) are kept as raw strings, so
     * comparing or ordering contests by time needs parsing by the caller.
     */
    @SerializedName("active_at")
    private String activeAt;

    @SerializedName("big_picture")
    private String bigPicture;

    /**
     * The picture fields (picture, picture_url, picture_path, big_picture, big_picture_url) each
     * map to a separate key. None is derived from another, so setting one leaves the others as
     * they were.
     */
    @SerializedName("big_picture_url")
    private String bigPictureUrl;

    @SerializedName("created_at")
    private String createdAt;

    private String description;

    @SerializedName("ends_at")
    private String endsAt;

    @SerializedName("feed_added")
    private double feedAdded;

    private String headline;

    /**
     * id is an int while sponsor_id and winner_id are doubles, so a JSON 17 arrives here as 17 but
     * as 17.0 in those fields. Compare them after a cast such as (int) getWinnerId().
     */
    private int id;

    private boolean joined;

    /**
     * The annotation repeats the field name, so the key is landing_page either way, and the getter
     * and setter keep the underscore in their names.
     */
    @SerializedName("landing_page")
    private String landing_page;

    /**
     * Keys absent from the JSON leave lists and objects null, numbers 0 and booleans false.
     * Callers therefore test leaderboard and leagues for null before iterating.
     */
    private ArrayList<User> leaderboard;

    private ArrayList<League> leagues;

    @SerializedName("max_wager")
    private double maxWager;

    private User me;

    private double order;

    private String picture;

    private String rules;

    /**
     * The nested sponsor object and sponsor_id are filled from separate keys, and nothing here
     * keeps them in step.
     */
    private Sponsor sponsor;

    @SerializedName("sponsor_id")
    private double sponsorId;

    /**
     * A missing latitude or longitude reads as 0.0, which cannot be told apart from a real
     * coordinate of 0.
     */
    @SerializedName("sponsor_latitude")
    private double sponsorLatitude;

    @SerializedName("sponsor_longitude")
    private double sponsorLongitude;

    @SerializedName("starting_wallet")
    private double startingWallet;

    private String status;

    private String subtitle;

    private String title;

    @SerializedName("total_users")
    private int totalUsers;

    private String type;

    /**
     * Stays 0.0 when the JSON has no winner_id or gives it as null.
     */
    @SerializedName("winner_id")
    private double winnerId;

    @SerializedName("picture_url")
    private String pictureUrl;

    @SerializedName("picture_path")
    private String picturePath;

    @SerializedName("start_at")
    private String startAt;

    public String getStartAt() {
        return startAt;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getSponsorId() {
        return sponsorId;
    }

    public void setSponsorId(double sponsorId) {
        this.sponsorId = sponsorId;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public double getMaxWager() {
        return maxWager;
    }

    public void setMaxWager(double maxWager) {
        this.maxWager = maxWager;
    }

    public double getSponsorLongitude() {
        return sponsorLongitude;
    }

    public void setSponsorLongitude(double sponsorLongitude) {
        this.sponsorLongitude = sponsorLongitude;
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public String getEndsAt() {
        return endsAt;
    }

    public void setEndsAt(String endsAt) {
        this.endsAt = endsAt;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getStartingWallet() {
        return startingWallet;
    }

    public void setStartingWallet(double startingWallet) {
        this.startingWallet = startingWallet;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getActiveAt() {
        return activeAt;
    }

    public void setActiveAt(String activeAt) {
        this.activeAt = activeAt;
    }

    public String getBigPictureUrl() {
        return bigPictureUrl;
    }

    public void setBigPictureUrl(String bigPictureUrl) {
        this.bigPictureUrl = bigPictureUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public double getSponsorLatitude() {
        return sponsorLatitude;
    }

    public void setSponsorLatitude(double sponsorLatitude) {
        this.sponsorLatitude = sponsorLatitude;
    }

    public double getFeedAdded() {
        return feedAdded;
    }

    public void setFeedAdded(double feedAdded) {
        this.feedAdded = feedAdded;
    }

    public double getWinnerId() {
        return winnerId;
    }

    public void setWinnerId(double winnerId) {
        this.winnerId = winnerId;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing users through it changes
     * this contest's leaderboard.
     */
    public ArrayList<User> getLeaderboard() {
        return leaderboard;
    }

    public void setLeaderboard(ArrayList<User> leaderboard) {
        this.leaderboard = leaderboard;
    }

    public Sponsor getSponsor() {
        return sponsor;
    }

    public void setSponsor(Sponsor sponsor) {
        this.sponsor = sponsor;
    }

    public String getBigPicture() {
        return bigPicture;
    }

    public void setBigPicture(String bigPicture) {
        this.bigPicture = bigPicture;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public double getOrder() {
        return order;
    }

    public void setOrder(double order) {
        this.order = order;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    /**
     * Like getLeaderboard, this hands out the live list rather than a copy.
     */
    public ArrayList<League> getLeagues() {
        return leagues;
    }

    public void setLeagues(ArrayList<League> leagues) {
        this.leagues = leagues;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public User getMe() {
        return me;
    }

    public void setMe(User me) {
        this.me = me;
    }

    /**
     * Returns false both when the user has not joined and when the joined key was missing.
     */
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

    public String getLanding_page() {
        return landing_page;
    }

    public void setLanding_page(String landing_page) {
        this.landing_page = landing_page;
    }
}
