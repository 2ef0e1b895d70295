/*
 * Has no fields, so a parsed add-friend reply carries no data to the callback.
 */
package com.zalvadex.webservice.entity;

public class AddFriendResponse {
}
