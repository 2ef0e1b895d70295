/*
 * Holds a user's record and streak. Wins, losses, ties and friends are stored as strings,
 * percentage as an int, and the streak as a nested UserStreak object.
 */
package com.zalvadex.database.entity;

public class UserStats {
    /**
     * Because the counts are text, totals such as wins plus ties need Integer.parseInt first, and
     * a null or non-numeric value would throw there.
     */
    private String wins;
    private String loss;
    private String ties;
    private int percentage;
    private String friends;
    private UserStreak streak;

    public String getWins() {
        return wins;
    }

    public void setWins(String wins) {
        this.wins = wins;
    }

    public String getLoss() {
        return loss;
    }

    public void setLoss(String loss) {
        this.loss = loss;
    }

    public String getTies() {
        return ties;
    }

    public void setTies(String ties) {
        this.ties = ties;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public String getFriends() {
        return friends;
    }

    public void setFriends(String friends) {
        this.friends = friends;
    }

    public UserStreak getStreak() {
        return streak;
    }

    public void setStreak(UserStreak streak) {
        this.streak = streak;
    }
}
