/*
 * Holds the list of pool types parsed from a pool-types reply.
 */
package com.zalvadex.webservice.entity;

import com.zalvadex.database.entity.PoolType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PoolTypeResponse {

	/**
	 * Maps the JSON key pool_types onto this camel-case field; without the annotation, the key
	 * would have to be poolTypes to fill it.
	 */
	@SerializedName("pool_types")
	private ArrayList<PoolType> poolTypes;

	public ArrayList<PoolType> getPoolTypes() {
		return poolTypes;
	}

	public void setPoolTypes(ArrayList<PoolType> poolTypes) {
		this.poolTypes = poolTypes;
	}
	
}
