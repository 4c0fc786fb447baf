// Stand-in for the Facebook SDK's LoginManager (sign-in service, not rebuilt): reads the sign-in screen's
// result Intent (cancel, error, or an account's token, id, name, email) and tells the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ERROR = "error";

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                    return;
                }
                // The stub reads the outcome from plain string extras, unlike the SDK, which reads
                // its own parcelled login result from the sign-in screen's intent.
                String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                if (resultCode != Activity.RESULT_OK || error != null || token == null) {
                    callback.onError(new FacebookException(error != null ? error : "sign-in failed"));
                    return;
                }
                AccessToken accessToken = new AccessToken(token, data.getStringExtra(EXTRA_USER_ID),
                        data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL));
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logOut() {
        // Only the token is cleared here; the SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
