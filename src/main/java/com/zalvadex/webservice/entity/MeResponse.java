package com.zalvadex.webservice.entity;

import com.zalvadex.database.entity.User;

/**
 * The signed-in user, under the "users" key.
 */
public class MeResponse {
	private User users;

	public User getUsers() {
		return users;
	}
}
