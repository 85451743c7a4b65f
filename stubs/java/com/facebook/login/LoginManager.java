// Stand-in for the Facebook SDK's LoginManager (SDK not served): asks for the login screen by intent; its result extras (access_token, granted_permissions, user JSON, error) make the token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.GraphResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    public static final int REQUEST_CODE = 64206;

    private static LoginManager instance;

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new WeakHashMap<>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Starts whatever activity handles this stub's action; the SDK opens its own login screen
        // or the Facebook app.
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void resolveError(Activity activity, GraphResponse response) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        logInWithReadPermissions(activity, token != null ? token.getPermissions() : Collections.<String>emptySet());
    }

    public void logOut() {
        // Clears only the token; the SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    public boolean onActivityResult(CallbackManager manager, int requestCode, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = callbacks.get(manager);
        if (requestCode != REQUEST_CODE || callback == null) {
            return false;
        }
        if (data != null && data.getStringExtra("error") != null) {
            callback.onError(new FacebookAuthorizationException(data.getStringExtra("error")));
        } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("access_token") == null) {
            callback.onCancel();
        } else {
            ArrayList<String> granted = data.getStringArrayListExtra("granted_permissions");
            try {
                String user = data.getStringExtra("user");
                AccessToken token = new AccessToken(data.getStringExtra("access_token"),
                        granted != null ? granted : Collections.<String>emptyList(), user != null ? new JSONObject(user) : null);
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            } catch (JSONException e) {
                callback.onError(new FacebookAuthorizationException(e.getMessage()));
            }
        }
        return true;
    }
}
