/*
 * Has no fields, so a parsed wager-placing reply carries no data to the callback.
 */
package com.zalvadex.webservice.entity;

public class PlaceWagerResponse {

}
