package com.zalvadex.webservice;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

import com.google.gson.Gson;

/**
 * Builds the Retrofit client for the Zalvadex server. The server's address comes from the system
 * property zalvadex.api.url (default http://localhost:8080). RestClient() talks to the sign-in
 * endpoint at its root; RestClient(path) to the API, with path appended to the root.
 */
public class RestClient {
    private ApiService apiService;

    public RestClient() {
        this("");
    }

    public RestClient(String path) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("zalvadex.api.url", "http://localhost:8080") + path)
                .setConverter(new GsonConverter(new Gson()))
                .build();
        apiService = restAdapter.create(ApiService.class);
    }

    public ApiService getApiService() {
        return apiService;
    }
}
