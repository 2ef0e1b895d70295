package com.zalvadex.webservice.entity;

/**
 * No fields: nothing reads the friends through this type; getFriends parses the same answer.
 */
public class AllFriendsResponse {
}
