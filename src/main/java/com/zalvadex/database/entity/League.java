/*
 * A league with an id and a nickname, which LeaguesAdapter shows.
 */
package com.zalvadex.database.entity;

public class League {
    private int id;

    private String nickname;

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }
}
