package com.zalvadex.webservice.entity;

/**
 * No fields: ProfileFragment keeps a list of this type that nothing fills or reads.
 */
public class Friend {
}
