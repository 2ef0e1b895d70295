/*
 * Gson maps the snake_case JSON keys onto fields through SerializedName, and fields without it
 * take the key of the same name. The class has only getters, so an Event isn't changed after
 * parsing. Game data (teams, scores, lines) and custom-event data (title, subtitles, picture,
 * answers) share the class; a field the JSON lacks stays null, or zero for numbers.
 */
package com.zalvadex.database.entity;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A league game between two teams, or a custom event with answers when context_type is "CustomEvent".
 * start_time reads "yyyy-MM-dd h:mm a zzz".
 */
public class Event {
    private int id;

    @SerializedName("context_type")
    private String contextType;

    @SerializedName("home_team")
    private Team homeTeam;

    @SerializedName("away_team")
    private Team awayTeam;

    /**
     * Both scores default to 0 when absent, so 0 can't tell a missing score from a real one.
     */
    @SerializedName("home_score")
    private int homeScore;

    @SerializedName("away_score")
    private int awayScore;

    private String status;

    private String progress;

    @SerializedName("start_time")
    private String startTime;

    private String title;

    private String subtitle;

    private String subtitle2;

    private String picture;

    @SerializedName("total_wagers")
    private int totalWagers;

    /**
     * Null rather than empty when the JSON has no list, so a caller must check before iterating.
     */
    private ArrayList<Line> lines;

    private ArrayList<Answer> answers;

    @SerializedName("preview_url")
    private String previewURL;

    @SerializedName("league_id")
    private int leagueId;

    /**
     * Left at 0 when the JSON has no conference_id.
     */
    @SerializedName("conference_id")
    private int conferenceId;

    public int getId() {
        return id;
    }

    public String getContextType() {
        return contextType;
    }

    public Team getHomeTeam() {
        return homeTeam;
    }

    public Team getAwayTeam() {
        return awayTeam;
    }

    public int getHomeScore() {
        return homeScore;
    }

    public int getAwayScore() {
        return awayScore;
    }

    public String getStatus() {
        return status;
    }

    public String getProgress() {
        return progress;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSubtitle2() {
        return subtitle2;
    }

    public String getPicture() {
        return picture;
    }

    public int getTotalWagers() {
        return totalWagers;
    }

    public ArrayList<Line> getLines() {
        return lines;
    }

    public ArrayList<Answer> getAnswers() {
        return answers;
    }

    public String getPreviewURL() {
        return previewURL;
    }

    public int getLeagueId() {
        return leagueId;
    }

    public int getConferenceId() {
        return conferenceId;
    }
}
