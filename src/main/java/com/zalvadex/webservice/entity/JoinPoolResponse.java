package com.zalvadex.webservice.entity;

/**
 * No fields, so only the success or failure of the join is used.
 */
public class JoinPoolResponse {

}
