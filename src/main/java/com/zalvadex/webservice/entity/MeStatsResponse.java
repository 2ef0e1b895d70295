/*
 * Holds the stats object parsed from the stats key, used for both the user's own stats and another
 * user's stats.
 */
package com.zalvadex.webservice.entity;

import com.zalvadex.database.entity.UserStats;

public class MeStatsResponse {
	private UserStats stats;

	public UserStats getStats() {
		return stats;
	}

	public void setStats(UserStats stats) {
		this.stats = stats;
	}
}
