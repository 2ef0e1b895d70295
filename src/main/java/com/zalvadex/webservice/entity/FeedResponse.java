/*
 * Feed entries parsed by Gson from the answer's "feed" array.
 */
package com.zalvadex.webservice.entity;

import com.zalvadex.database.entity.Feed;

import java.util.ArrayList;

public class FeedResponse {
	private ArrayList<Feed> feed;

	public ArrayList<Feed> getFeed() {
		return feed;
	}
}
