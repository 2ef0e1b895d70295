/*
 * A streak with a result string and a count, both read by Gson from keys of the same names.
 */
package com.zalvadex.database.entity;

public class UserStreak {
    private String result;

    private int count;

    public String getResult() {
        return result;
    }

    public int getCount() {
        return count;
    }
}
