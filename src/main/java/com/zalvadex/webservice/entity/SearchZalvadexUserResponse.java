/*
 * Users from the "users" array, with a "pagination" object holding next_page, both filled by Gson.
 */
package com.zalvadex.webservice.entity;

import com.zalvadex.database.entity.Person;
import com.zalvadex.database.entity.pagination;

import java.util.ArrayList;

public class SearchZalvadexUserResponse {
	private ArrayList<Person> users;

	private pagination pagination;

	public ArrayList<Person> getUsers() {
		return users;
	}

	public pagination getPagination() {
		return pagination;
	}
}
