/*
 * Gson fills the team and maps display_name, short_name and conference_id through SerializedName.
 * Any field missing from the JSON stays null, or 0 for numbers.
 */
package com.zalvadex.database.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A team; color is six hex digits without "#".
 */
public class Team {
    private int id;

    private String color;

    private String image;

    @SerializedName("display_name")
    private String displayName;

    private String nickname;

    @SerializedName("short_name")
    private String shortName;

    /**
     * Left at 0 when the JSON has no conference_id.
     */
    @SerializedName("conference_id")
    private int conferenceId;

    public int getId() {
        return id;
    }

    public String getColor() {
        return color;
    }

    public String getImage() {
        return image;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getShortName() {
        return shortName;
    }

    public int getConferenceId() {
        return conferenceId;
    }
}
