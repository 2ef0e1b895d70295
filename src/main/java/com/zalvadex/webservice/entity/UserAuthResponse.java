/*
 * @SerializedName maps the JSON key access_token onto accessToken; user is read from "user".
 */
package com.zalvadex.webservice.entity;

import com.zalvadex.database.entity.User;
import com.google.gson.annotations.SerializedName;

public class UserAuthResponse {
	@SerializedName("access_token")
	private String accessToken;

	private User user;

	public String getAccessToken() {
		return accessToken;
	}

	public User getUser() {
		return user;
	}
}
