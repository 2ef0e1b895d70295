package com.zalvadex.database.entity;

/**
 * A possible answer of a custom event; value holds its signed odds.
 */
public class Answer {
    private int id;

    private String title;

    private double value;

    private String picture;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public double getValue() {
        return value;
    }

    public String getPicture() {
        return picture;
    }
}
