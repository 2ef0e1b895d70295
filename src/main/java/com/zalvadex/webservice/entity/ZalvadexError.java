package com.zalvadex.webservice.entity;

/**
 * The body of a 409 answer.
 */
public class ZalvadexError {
	private String error;

	public String getError() {
		return error;
	}
}
