package com.zalvadex.database.entity;

/**
 * The points of a user in one contest or pool: balance is the wallet, available what is left of it
 * after the wagers still in play.
 */
public class Points {
    private double balance;

    private double available;

    public double getBalance() {
        return balance;
    }

    public double getAvailable() {
        return available;
    }
}
