// Stand-in for the Facebook Android SDK's FacebookActivity: signs in the one local identity given
// by the system property zalvadex.facebook, a JSON object such as
// {"id":"1001","first_name":"Jane","last_name":"Doe","friends":[{"id":"1002","first_name":"Sam","last_name":"Lee","picture":"http://..."}]}.
// It returns RESULT_OK with the token "fb:<id>:<first_name>:<last_name>" in EXTRA_TOKEN, or
// RESULT_CANCELED with EXTRA_ERROR when the setting is missing or incomplete.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookActivity extends Activity {
    public static final int REQUEST_CODE = 64206;
    static final String EXTRA_TOKEN = "access_token";
    static final String EXTRA_ERROR = "error";
    private static final String SETTING = "zalvadex.facebook";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        String token = tokenOf(identity());
        if (token != null) {
            result.putExtra(EXTRA_TOKEN, token);
            setResult(RESULT_OK, result);
        } else {
            result.putExtra(EXTRA_ERROR, "No Facebook identity: the system property " + SETTING
                    + " is missing, not JSON, or lacks id, first_name or last_name");
            setResult(RESULT_CANCELED, result);
        }
        finish();
    }

    static JSONObject identity() {
        String setting = System.getProperty(SETTING);
        if (setting == null) {
            return null;
        }
        try {
            return new JSONObject(setting);
        } catch (JSONException e) {
            return null;
        }
    }

    static String tokenOf(JSONObject identity) {
        if (identity == null) {
            return null;
        }
        String id = identity.optString("id");
        String firstName = identity.optString("first_name");
        String lastName = identity.optString("last_name");
        if (id.isEmpty() || firstName.isEmpty() || lastName.isEmpty()) {
            return null;
        }
        return "fb:" + id + ":" + firstName + ":" + lastName;
    }
}
