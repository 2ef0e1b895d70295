// Stand-in for the Facebook Android SDK's GraphRequest: the "my friends" request, answered on the
// main looper from the "friends" of the zalvadex.facebook setting (see FacebookActivity). Each
// friend is answered with id, first_name, last_name and, when the setting gives a "picture" URL,
// picture {"data":{"url":...}}. Without a current token matching the setting the answer is null.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONArrayCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        // The stand-in always answers the same fields.
    }

    public void executeAsync() {
        final JSONArray friends = friends();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(friends, new GraphResponse());
            }
        });
    }

    private JSONArray friends() {
        JSONObject identity = FacebookActivity.identity();
        String token = FacebookActivity.tokenOf(identity);
        if (token == null || accessToken == null || !token.equals(accessToken.getToken())) {
            return null;
        }
        JSONArray given = identity.optJSONArray("friends");
        JSONArray friends = new JSONArray();
        if (given == null) {
            return friends;
        }
        try {
            for (int i = 0; i < given.length(); i++) {
                JSONObject source = given.getJSONObject(i);
                JSONObject friend = new JSONObject();
                friend.put("id", source.opt("id"));
                friend.put("first_name", source.opt("first_name"));
                friend.put("last_name", source.opt("last_name"));
                String picture = source.optString("picture");
                if (!picture.isEmpty()) {
                    friend.put("picture", new JSONObject().put("data", new JSONObject().put("url", picture)));
                }
                friends.put(friend);
            }
        } catch (JSONException e) {
            return null;
        }
        return friends;
    }
}
