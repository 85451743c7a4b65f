package com.obdarix.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's Google token service: Robolectric's device has no Play services app to hand out
 * tokens, so the host answers the served GoogleAuthUtil's token calls from the phone's
 * AccountManager, as the service would for its accounts (robolectric.properties registers this
 * shadow).
 */
@Implements(className = "com.google.android.gms.auth.GoogleAuthUtil", isInAndroidSdk = false)
public class HostGoogleAuth {

    @Implementation
    protected static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        String token = AccountManager.get(context).peekAuthToken(new Account(accountName, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE), scope);
        if (token == null) {
            throw new GoogleAuthException("No token for " + accountName);
        }
        return token;
    }

    @Implementation
    protected static void clearToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE, token);
    }
}
