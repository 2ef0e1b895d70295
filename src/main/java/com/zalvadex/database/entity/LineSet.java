/*
 * Holds a title and four Line objects (away, home, under and over), each set and read
 * independently. No field is filled by default, so each may be null until its setter runs.
 */
package com.zalvadex.database.entity;

public class LineSet {
    private String lineTitle;
    /**
     * Nothing ties the away/home pair to the under/over pair, so a set may carry only one of them.
     */
    private Line awayLine;
    private Line homeLine;
    private Line underLine;
    private Line overLine;

    public String getLineTitle() {
        return lineTitle;
    }

    public void setLineTitle(String lineTitle) {
        this.lineTitle = lineTitle;
    }

    public Line getAwayLine() {
        return awayLine;
    }

    public void setAwayLine(Line awayLine) {
        this.awayLine = awayLine;
    }

    public Line getHomeLine() {
        return homeLine;
    }

    public void setHomeLine(Line homeLine) {
        this.homeLine = homeLine;
    }

    public Line getUnderLine() {
        return underLine;
    }

    public void setUnderLine(Line underLine) {
        this.underLine = underLine;
    }

    public Line getOverLine() {
        return overLine;
    }

    public void setOverLine(Line overLine) {
        this.overLine = overLine;
    }
}
