/*
 * Holds only the sponsor's picture URL, which Gson reads from "picture_url".
 */
package com.zalvadex.database.entity;

import com.google.gson.annotations.SerializedName;

public class Sponsor {
    @SerializedName("picture_url")
    private String pictureUrl;

    public String getPictureUrl() {
        return pictureUrl;
    }
}
