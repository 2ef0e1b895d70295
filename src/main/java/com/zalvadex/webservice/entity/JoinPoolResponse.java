package com.zalvadex.webservice.entity;

import com.zalvadex.database.entity.Pool;

/**
 * Holds the "pool" key of the join response; null if missing.
 */
public class JoinPoolResponse {
	private Pool pool;

	public Pool getPool() {
		return pool;
	}
}
