/*
 * Has no fields, so a parsed invite reply carries no data to the callback.
 */
package com.zalvadex.webservice.entity;

public class InviteFriendsResponse {
}
