/*
 * Conferences parsed by Gson from the "conferences" array of the answer.
 */
package com.zalvadex.webservice.entity;

import com.zalvadex.database.entity.Conference;

import java.util.ArrayList;

public class LeagueConferenceResponse {
	private ArrayList<Conference> conferences;

	public ArrayList<Conference> getConferences() {
		return conferences;
	}
}
