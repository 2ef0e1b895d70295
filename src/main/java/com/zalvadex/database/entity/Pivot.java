/*
 * Holds three ids named for a user, a league and a contest. The user and league ids are doubles
 * while the contest id is text, so comparisons need matching types.
 */
package com.zalvadex.database.entity;

public class Pivot {
    private double userId;
    private double leagueId;
    private String contestId;

    public double getUserId() {
        return userId;
    }

    public void setUserId(double userId) {
        this.userId = userId;
    }

    public double getLeagueId() {
        return leagueId;
    }

    public void setLeagueId(double leagueId) {
        this.leagueId = leagueId;
    }

    public String getContestId() {
        return contestId;
    }

    public void setContestId(String contestId) {
        this.contestId = contestId;
    }
}
