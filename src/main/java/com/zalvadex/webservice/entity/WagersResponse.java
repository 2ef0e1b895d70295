/*
 * Holds a list of wagers, read from the wagers key, together with the pagination object returned
 * beside it. Both wager endpoints in the service parse into this class.
 */
package com.zalvadex.webservice.entity;

import com.zalvadex.database.entity.Wager;
import com.zalvadex.database.entity.pagination;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WagersResponse {
	
	private ArrayList<Wager> wagers;

	public ArrayList<Wager> getWagers() {
		return wagers;
	}

	public void setWagers(ArrayList<Wager> wagers) {
		this.wagers = wagers;
	}
	
	/**
	 * Maps the JSON pagination key onto pagination_data; without the annotation, the key would
	 * need to be pagination_data.
	 */
	@SerializedName("pagination")
	private pagination pagination_data;

	public pagination getPagination_data() {
		return pagination_data;
	}

	public void setPagination_data(pagination pagination_data) {
		this.pagination_data = pagination_data;
	}
	
}
