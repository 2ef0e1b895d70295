package com.zalvadex.database.entity;

/**
 * One feed item; action is "new-contest", "contest-winner", "pool-winner" or "pool-invite".
 */
public class Feed {
    private String action;

    private Contest contest;

    private Pool pool;

    private User user;

    public String getAction() {
        return action;
    }

    public Contest getContest() {
        return contest;
    }

    public Pool getPool() {
        return pool;
    }

    public User getUser() {
        return user;
    }
}
