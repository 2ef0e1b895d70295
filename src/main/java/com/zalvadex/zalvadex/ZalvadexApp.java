/*
 * Keeps one in-memory slot per kind of selection. A screen sets a slot before starting the next
 * screen, which reads it back; e.g. PoolsFragment sets the pool before opening a pool screen.
 * Values last only as long as the process and are never saved. Each setter replaces the previous
 * value, so a reader sees whatever was set last. feed starts as an empty list, and every other
 * slot is null until set.
 */
package com.zalvadex.zalvadex;

import android.app.Application;
import android.graphics.Bitmap;

import com.zalvadex.database.entity.Answer;
import com.zalvadex.database.entity.Conference;
import com.zalvadex.database.entity.Contest;
import com.zalvadex.database.entity.Event;
import com.zalvadex.database.entity.Feed;
import com.zalvadex.database.entity.League;
import com.zalvadex.database.entity.Line;
import com.zalvadex.database.entity.Pool;
import com.zalvadex.database.entity.User;
import com.zalvadex.database.entity.Wager;

import java.util.ArrayList;

/**
 * Holds what the screens hand to each other: the signed-in and the selected user, the contest,
 * pool, game, line or answer chosen, the last feed, and the blurred snapshot of the screen a new
 * screen opens over.
 */
public class ZalvadexApp extends Application {
    /**
     * Filled by PoolsFragment from BlurBuilder.blur before it opens a pool screen.
     */
    private Bitmap blurBitmapActivity;
    private Contest contest;
    private Pool pool;
    private User currentUser;
    private User selectedUser;
    /**
     * Starts empty, so getFeed returns a list rather than null until setFeed stores something
     * else, which may be null.
     */
    private ArrayList<Feed> feed = new ArrayList<Feed>();
    /**
     * No initial value, so this is null until setWagers runs.
     */
    private ArrayList<Wager> wagers;
    private Event selectedGame;
    /**
     * Separate from selectedGame, so setting one of the two leaves the other as it was.
     */
    private Event selectedIndividualGame;
    private Line selectedLine;
    private Answer selectedAnswer;
    private League selectedLeague;
    private Conference selectedConference;

    public Bitmap getBlurBitmapActivity() {
        return blurBitmapActivity;
    }

    public void setBlurBitmapActivity(Bitmap blurBitmapActivity) {
        this.blurBitmapActivity = blurBitmapActivity;
    }

    public Contest getContest() {
        return contest;
    }

    public void setContest(Contest contest) {
        this.contest = contest;
    }

    public Pool getPool() {
        return pool;
    }

    /**
     * PoolsFragment sets this both for a tapped row and for a newly created pool, so the later one
     * wins.
     */
    public void setPool(Pool pool) {
        this.pool = pool;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    public User getSelectedUser() {
        return selectedUser;
    }

    public void setSelectedUser(User selectedUser) {
        this.selectedUser = selectedUser;
    }

    /**
     * Returns the stored list itself, so changes made by a caller are seen by every screen.
     */
    public ArrayList<Feed> getFeed() {
        return feed;
    }

    public void setFeed(ArrayList<Feed> feed) {
        this.feed = feed;
    }

    public ArrayList<Wager> getWagers() {
        return wagers;
    }

    public void setWagers(ArrayList<Wager> wagers) {
        this.wagers = wagers;
    }

    public Event getSelectedGame() {
        return selectedGame;
    }

    public void setSelectedGame(Event selectedGame) {
        this.selectedGame = selectedGame;
    }

    public Event getSelectedIndividualGame() {
        return selectedIndividualGame;
    }

    public void setSelectedIndividualGame(Event selectedIndividualGame) {
        this.selectedIndividualGame = selectedIndividualGame;
    }

    public Line getSelectedLine() {
        return selectedLine;
    }

    public void setSelectedLine(Line selectedLine) {
        this.selectedLine = selectedLine;
    }

    public Answer getSelectedAnswer() {
        return selectedAnswer;
    }

    public void setSelectedAnswer(Answer selectedAnswer) {
        this.selectedAnswer = selectedAnswer;
    }

    public League getSelectedLeague() {
        return selectedLeague;
    }

    public void setSelectedLeague(League selectedLeague) {
        this.selectedLeague = selectedLeague;
    }

    public Conference getSelectedConference() {
        return selectedConference;
    }

    public void setSelectedConference(Conference selectedConference) {
        this.selectedConference = selectedConference;
    }
}
