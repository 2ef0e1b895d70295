/*
 * Gson fills the id and the short name from "short_name"; ConferencesActivity lists conferences by
 * short name and returns the chosen one's id.
 */
package com.zalvadex.database.entity;

import com.google.gson.annotations.SerializedName;

public class Conference {
    private int id;

    @SerializedName("short_name")
    private String shortName;

    public int getId() {
        return id;
    }

    public String getShortName() {
        return shortName;
    }
}
