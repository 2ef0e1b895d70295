package com.zalvadex.database.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A wager on a line of an event (event, team, line) or on an answer of a custom event (custom_event,
 * answer), in a contest or a pool. Two wagers are equal when their ids are.
 */
public class Wager {
    private int id;

    private String type;

    private Event event;

    @SerializedName("custom_event")
    private Event customEvent;

    private Contest contest;

    private Pool pool;

    private Answer answer;

    private Team team;

    private double line;

    private double amount;

    private int points;

    private String result;

    private User user;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Event getEvent() {
        return event;
    }

    public Event getCustomEvent() {
        return customEvent;
    }

    public Contest getContest() {
        return contest;
    }

    public Pool getPool() {
        return pool;
    }

    public Answer getAnswer() {
        return answer;
    }

    public Team getTeam() {
        return team;
    }

    public double getLine() {
        return line;
    }

    public double getAmount() {
        return amount;
    }

    public int getPoints() {
        return points;
    }

    public String getResult() {
        return result;
    }

    public User getUser() {
        return user;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Wager && ((Wager) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
