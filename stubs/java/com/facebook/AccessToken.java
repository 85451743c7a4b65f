// Stand-in for the Facebook SDK's AccessToken (SDK not served): the token, its granted permissions and the Graph data it opens.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final Set<String> permissions;
    final JSONObject user;
    final JSONArray friends;

    public AccessToken(String token, Collection<String> permissions, JSONObject user, JSONArray friends) {
        this.token = token;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.user = user;
        this.friends = friends;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    @Override
    public String toString() {
        return "{AccessToken permissions:" + permissions + "}";
    }
}
