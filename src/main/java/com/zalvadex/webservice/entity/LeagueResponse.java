/*
 * Leagues parsed by Gson from the answer's "leagues" array.
 */
package com.zalvadex.webservice.entity;

import com.zalvadex.database.entity.League;

import java.util.ArrayList;

public class LeagueResponse {
	private ArrayList<League> leagues;

	public ArrayList<League> getLeagues() {
		return leagues;
	}
}
