/*
 * Events parsed by Gson from the answer's "events" array.
 */
package com.zalvadex.webservice.entity;

import com.zalvadex.database.entity.Event;

import java.util.ArrayList;

public class LeagueEventsResponse {
	private ArrayList<Event> events;

	public ArrayList<Event> getEvents() {
		return events;
	}
}
