/*
 * Pools from the "pools" array; PoolsFragment lists them through getPools.
 */
package com.zalvadex.webservice.entity;

import com.zalvadex.database.entity.Pool;

import java.util.ArrayList;

public class PoolResponse {
	private ArrayList<Pool> pools;

	public ArrayList<Pool> getPools() {
		return pools;
	}
}
