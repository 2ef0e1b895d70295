/*
 * Holds one prize record: place, description, identifiers and redemption state. There are no
 * @SerializedName annotations, so JSON mapped onto it must use these camelCase names. Each getter
 * returns its field and each setter replaces it, with no state change guarded here.
 */
package com.zalvadex.database.entity;

public class Prize {
    /**
     * The award, redeem-on and redeemable-until times are kept as strings. Deciding whether the
     * redemption window has passed needs parsing outside this class.
     */
    private String awardAt;

    private int place;

    private String prizeDescription;

    /**
     * redeemable and redeemed are independent flags. Nothing stops both being true, or blocks
     * setRedeemed(true) on a prize that is not redeemable.
     */
    private boolean redeemable;

    private boolean redeemed;

    private String redeemOn;

    private String redeemableMessage;

    private int prizeIdentifier;

    /**
     * contestId is an int here, matching Contest.getId(), so the two compare directly without a
     * cast.
     */
    private int contestId;

    private String redeemableUntil;

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRedeemableUntil() {
        return redeemableUntil;
    }

    public void setRedeemableUntil(String redeemableUntil) {
        this.redeemableUntil = redeemableUntil;
    }

    public int getContestId() {
        return contestId;
    }

    public void setContestId(int contestId) {
        this.contestId = contestId;
    }

    public int getPrizeIdentifier() {
        return prizeIdentifier;
    }

    public void setPrizeIdentifier(int prizeIdentifier) {
        this.prizeIdentifier = prizeIdentifier;
    }

    public String getRedeemableMessage() {
        return redeemableMessage;
    }

    public void setRedeemableMessage(String redeemableMessage) {
        this.redeemableMessage = redeemableMessage;
    }

    public String getRedeemOn() {
        return redeemOn;
    }

    public void setRedeemOn(String redeemOn) {
        this.redeemOn = redeemOn;
    }

    public boolean isRedeemed() {
        return redeemed;
    }

    public void setRedeemed(boolean redeemed) {
        this.redeemed = redeemed;
    }

    public boolean isRedeemable() {
        return redeemable;
    }

    public void setRedeemable(boolean redeemable) {
        this.redeemable = redeemable;
    }

    public String getPrizeDescription() {
        return prizeDescription;
    }

    public void setPrizeDescription(String prizeDescription) {
        this.prizeDescription = prizeDescription;
    }

    public int getPlace() {
        return place;
    }

    public void setPlace(int place) {
        this.place = place;
    }

    public String getAwardAt() {
        return awardAt;
    }

    public void setAwardAt(String awardAt) {
        this.awardAt = awardAt;
    }
}
