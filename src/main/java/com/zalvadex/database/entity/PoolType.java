/*
 * Describes a kind of pool as Gson parses it: title, picture, background, its active_at and
 * ends_at strings, the leagues it covers and its max wager. The date and background getters keep
 * underscore names, while the fields use camel case. PoolInfoActivity shows the picture only when
 * its URL is longer than one character, and parses both dates for display.
 */
package com.zalvadex.database.entity;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class PoolType {
    private int id;

    private String title;

    private String subtitle;

    @SerializedName("picture_url")
    private String pictureUrl;

    @SerializedName("background_image_url")
    private String backgroundImageUrl;

    /**
     * Kept as raw server strings and parsed only when they are shown.
     */
    @SerializedName("active_at")
    private String activeAt;

    @SerializedName("ends_at")
    private String endsAt;

    private ArrayList<League> leagues;

    /**
     * Left at 0 when the JSON has no max_wager.
     */
    @SerializedName("max_wager")
    private double maxWager;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getBackground_Image_Url() {
        return backgroundImageUrl;
    }

    public String getActive_at() {
        return activeAt;
    }

    public String getEnds_at() {
        return endsAt;
    }

    public ArrayList<League> getLeagues() {
        return leagues;
    }

    public double getMaxWager() {
        return maxWager;
    }
}
