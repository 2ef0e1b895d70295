/*
 * Holds the list parsed from the contests key of a contest-list reply; the list stays null when
 * that key is absent.
 */
package com.zalvadex.webservice.entity;

import com.zalvadex.database.entity.Contest;

import java.util.ArrayList;

public class AllContestResponse {
	private ArrayList <Contest> contests;

	public ArrayList<Contest> getContests() {
		return contests;
	}

	public void setContests(ArrayList<Contest> contests) {
		this.contests = contests;
	}	
	
}
