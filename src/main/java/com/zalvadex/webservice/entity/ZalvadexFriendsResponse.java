/*
 * People from the answer's "users" array, parsed by Gson.
 */
package com.zalvadex.webservice.entity;

import com.zalvadex.database.entity.Person;

import java.util.ArrayList;

public class ZalvadexFriendsResponse {
	private ArrayList<Person> users;

	public ArrayList<Person> getUsers() {
		return users;
	}
}
