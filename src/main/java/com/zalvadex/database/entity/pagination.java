/*
 * Paging data of a user search answer, read through getNext_page.
 */
package com.zalvadex.database.entity;

public class pagination {
    private String next_page;

    public String getNext_page() {
        return next_page;
    }
}
