/*
 * Wraps the single contest returned after joining, read from the reply's contest key.
 */
package com.zalvadex.webservice.entity;

import com.zalvadex.database.entity.Contest;

public class ContestJoinResponse {
	private Contest contest;

	public Contest getContest() {
		return contest;
	}

	public void setContest(Contest contest) {
		this.contest = contest;
	}
	
}
