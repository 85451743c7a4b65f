// Stand-in for the Facebook SDK's GraphRequest (SDK not served): answers /me from the token's data (the asked fields) and /me/friends with no friends, on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback meCallback;
    private final GraphJSONArrayCallback friendsCallback;
    private Bundle parameters;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback me, GraphJSONArrayCallback friends) {
        this.token = token;
        this.meCallback = me;
        this.friendsCallback = friends;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        });
    }

    private void deliver() {
        // A token counts as valid only if it is the current one; the real request leaves validity
        // to the Graph API server.
        boolean valid = token != null && token == AccessToken.getCurrentAccessToken();
        GraphResponse response = new GraphResponse(valid ? null : new FacebookRequestError(190,
                "Invalid OAuth access token", null, FacebookRequestError.Category.LOGIN_RECOVERABLE));
        if (meCallback != null) {
            meCallback.onCompleted(valid ? select(token.user) : null, response);
        } else {
            // The friend list is always empty here; the real request returns friends who use the
            // app.
            friendsCallback.onCompleted(valid ? new JSONArray() : null, response);
        }
    }

    private JSONObject select(JSONObject user) {
        JSONObject out = new JSONObject();
        try {
            if (user != null) {
                for (String field : parameters.getString("fields").split(",")) {
                    if (user.has(field)) {
                        out.put(field, user.get(field));
                    }
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return out;
    }
}
