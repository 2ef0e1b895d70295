// Stand-in for the Facebook Android SDK's GraphResponse: handed to Graph request callbacks.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
