package com.zalvadex.webservice.entity;

/**
 * No fields, so only the success or failure of the upload is used.
 */
public class PictureUploadResponse {
}
