// Stand-in for the Facebook Android SDK's CallbackManager: turns the result of the stand-in
// FacebookActivity (request code 64206) into calls on the registered login callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    private CallbackManager() {
    }

    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /**
     * Only the login request code is answered here; the SDK's CallbackManager also passes on
     * results for the other request codes that its features register.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FacebookActivity.REQUEST_CODE) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_TOKEN);
        String error = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ERROR);
        if (resultCode == Activity.RESULT_OK && token != null) {
            AccessToken accessToken = new AccessToken(token);
            AccessToken.setCurrentAccessToken(accessToken);
            if (loginCallback != null) {
                loginCallback.onSuccess(new LoginResult(accessToken));
            }
        } else if (loginCallback != null) {
            if (error != null) {
                loginCallback.onError(new FacebookException(error));
            } else {
                loginCallback.onCancel();
            }
        }
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
