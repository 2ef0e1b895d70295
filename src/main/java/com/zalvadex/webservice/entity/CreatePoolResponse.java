/*
 * The pool the server made, parsed by Gson from "pool".
 */
package com.zalvadex.webservice.entity;

import com.zalvadex.database.entity.Pool;

public class CreatePoolResponse {
	private Pool pool;

	public Pool getPool() {
		return pool;
	}
}
