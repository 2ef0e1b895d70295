package com.zalvadex.database.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A betting line of an event: type is one of Constants.kSpreadType, kMoneyType, kOverType or
 * kUnderType; team_id names the team a spread or money line is for.
 */
public class Line {
    private int id;

    private String type;

    private double line;

    @SerializedName("team_id")
    private int teamId;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public double getLine() {
        return line;
    }

    public int getTeamId() {
        return teamId;
    }
}
