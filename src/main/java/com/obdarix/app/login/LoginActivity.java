/*
 * Hosts the first screen and drives the sign-in paths: email login and sign-up activities,
 * Facebook through the Facebook SDK and a Graph "me" request, and Google through the account
 * picker and the GoogleProfileLoader job. External profiles end in ExternalLoginTask, which calls
 * back into showErrorAndReset, saveLoginType or onLoginSucceeded. The preference "type" records
 * the login in progress (1 email, 2 Facebook, 3 Google), so onCreate can resume it and callbacks
 * can ignore stale results. loginInProgress blocks duplicate requests until resetLoginState clears
 * both. onLoginSucceeded and startSmokerProfile finish this activity after choosing the next
 * screen.
 */
package com.obdarix.app.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.obdarix.app.BaseActivity;
import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.ble.BleManager;
import com.obdarix.app.device.AddObdarixSignUpActivity;
import com.obdarix.app.device.DeviceStore;
import com.obdarix.app.device.PairedDevicesSyncTask;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.profile.CountryActivity;
import com.obdarix.app.profile.ProfileSyncTask;
import com.obdarix.app.profile.SmokerProfileActivity;
import com.obdarix.app.profile.SmokerProfileFetchTask;
import com.obdarix.app.tutorial.TourActivity;
import com.obdarix.app.ui.DisplayUtils;
import com.obdarix.app.util.Logger;
import com.obdarix.app.util.Secrets;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class LoginActivity extends BaseActivity {
    static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Holds "type", "gCount" (the saved Google account name), "wrongDevice" and the onboarding
     * flags shared by the login paths.
     */
    private SharedPreferences prefs;

    private String googleAccountName;
    private DeviceInfoProvider session;
    private CallbackManager callbackManager;
    /**
     * Set when a Facebook profile request or Google profile job starts, and cleared only by
     * resetLoginState and by a failed profile event, so repeated taps cannot start a second
     * request.
     */
    private boolean loginInProgress = false;

    @Override
    protected String getScreenName() {
        return "FirstView";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        BleManager.getInstance(this).fullStop();
        prefs = getSharedPreferences("Obdarix", Context.MODE_PRIVATE);
        session = ObdarixApp.getInstance().getDeviceInfoProvider();
        // Init Facebook
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
        // The saved type decides the start-up action: 3 restarts Google login with the remembered
        // account, 1 reopens the email screen without the transition, and anything else, including
        // 2 for Facebook, only checks the device model.
        int loginType = prefs.getInt("type", 0);
        if (loginType == 3) {
            // Try to login with previously used Google account
            startGoogleLogin();
        } else if (loginType == 1) {
            // Resume a pending email login
            onLoginEmail(false);
            // Writing 0 means a later restart will not reopen the email screen unless the email
            // result saves 1 again.
            saveLoginType(0);
        } else {
            // Check if it has been used on an unsupported device
            showWrongDeviceDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook login results return through this activity, so every result is forwarded to the
        // SDK callback manager before the app's own request codes are handled.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000: // Google account picker
                if (resultCode == RESULT_OK) {
                    // The picked account name is remembered under "gCount" so a later start can
                    // reuse it without the picker.
                    googleAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    prefs.edit().putString("gCount", googleAccountName).apply();
                    requestGoogleToken();
                }
                break;
            // 1001 falls through to 1002: RESULT_OK retries the whole Google flow; otherwise 1002
            // shows the no-Play-Services message and 1001 only resets.
            case 1001: // Google auth recovery
                // continue
            case 1002: // Play Services error dialog
                if (resultCode == RESULT_OK) {
                    Logger.debug(TAG, "Retrying");
                    startGoogleLogin();
                } else if (requestCode == 1002) {
                    showErrorAndReset(R.string.login_google_no_play);
                } else {
                    resetLoginState();
                }
                break;
            case 1006: // email login
                if (resultCode == RESULT_OK) {
                    saveLoginType(1);
                    // Missing extras default to id -1, which onLoginSucceeded rejects with an
                    // exception.
                    onLoginSucceeded(data.getLongExtra("id", -1), data.getBooleanExtra("smoker_profile", false), data.getStringExtra("country"));
                } else {
                    resetLoginState();
                }
                break;
            case 1003: // email sign up
                // Sign-up results for email (1003), Google (1004) and Facebook (1005) store the
                // type and go straight to the smoker profile screen instead of onLoginSucceeded.
                if (resultCode == RESULT_OK) {
                    saveLoginType(1);
                    startSmokerProfile();
                } else {
                    resetLoginState();
                }
                break;
            case 1004: // Google sign up
                if (resultCode == RESULT_OK) {
                    saveLoginType(3);
                    startSmokerProfile();
                } else {
                    resetLoginState();
                }
                break;
            case 1005: // Facebook sign up
                if (resultCode == RESULT_OK) {
                    saveLoginType(2);
                    startSmokerProfile();
                } else {
                    resetLoginState();
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribing only between onStart and onStop means a ProfileResultEvent posted while the
        // activity is stopped does not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    // ### Facebook login

    // listener
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult result) {
            handleFacebookLogin(result);
        }

        @Override
        public void onCancel() {
            resetLoginState();
            Logger.warning(TAG, "Facebook login cancelled");
        }

        @Override
        public void onError(FacebookException e) {
            // On an authorization error a cached access token is logged out, so the next attempt
            // starts a fresh Facebook login.
            if (e instanceof FacebookAuthorizationException) {
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (token != null) {
                    LoginManager.getInstance().logOut();
                }
            }
            showErrorAndReset(R.string.error_retry);
            Logger.errorWithThrowable(TAG, "Facebook login onError", e);
        }
    };

    public void onLoginFacebook(View view) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Type 2 is saved before the SDK login so handleFacebookLogin and
            // requestFacebookProfile accept the result; a cancel or error clears it through
            // resetLoginState.
            saveLoginType(2);
            dismissSnackbar();
            List<String> permissions = Arrays.asList("public_profile", "email");
            LoginManager.getInstance().logInWithReadPermissions(this, permissions);
        } else {
            showNetworkError();
        }
        trackButtonPress("action_login_facebook");
    }

    // Result delivered to FB listener
    private void handleFacebookLogin(LoginResult result) {
        // Results arriving after the login state was reset (type no longer 2) are ignored.
        if (prefs.getInt("type", 0) == 2) {
            Logger.info(TAG, result.getAccessToken().toString());
            AccessToken acessToken = result.getAccessToken();
            // The profile is requested only when the email permission was granted, because
            // buildExternalLoginJson sends the email.
            if (acessToken.getPermissions().contains("email")) {
                requestFacebookProfile(acessToken);
            } else {
                showErrorAndReset(R.string.login_fb_no_email);
            }
        }
    }

    private void requestFacebookProfile(final AccessToken accessToken) {
        if (prefs.getInt("type", 0) == 2 && !loginInProgress) {
            loginInProgress = true;
            showProgress();
            GraphRequest request = GraphRequest.newMeRequest(accessToken,
                    // listener for the data
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject data, GraphResponse response) {
                            if (response.getError() == null) {
                                onFacebookProfile(data, accessToken);
                            } else {
                                handleFacebookError(response);
                            }
                        }
            });
            Bundle params = new Bundle();
            // Only the fields onFacebookProfile reads are requested; the picture is not fetched
            // here because SignUpFacebookActivity builds it from the id.
            params.putString("fields", "id,email,first_name,last_name,gender");
            request.setParameters(params);
            // Execute the request
            request.executeAsync();
            Logger.info(TAG, "Requesting FB profile");
        }
    }

    /**
     * Called when FB returns the profile.
     * @param data Graph API response.
     * @param token Current access token.
     */
    private void onFacebookProfile(@NonNull JSONObject data, @NonNull AccessToken token) {
        String email = data.optString("email");
        // An account can grant the permission yet return no email; that case gets its own message
        // and resets state.
        if (!TextUtils.isEmpty(email)) {
            try {
                ExternalProfile profile = new ExternalProfile();
                profile.token = token.getToken();
                // getString throws if "id" is absent, which is rethrown below as an unchecked
                // exception; optString returns an empty string for the other missing fields.
                profile.id = data.getString("id");
                profile.email = email;
                profile.givenName = data.optString("first_name");
                profile.familyName = data.optString("last_name");
                profile.gender = data.optString("gender");
                // Send login task
                JSONObject json = buildExternalLoginJson(profile, "facebook");
                Logger.info(TAG, "Sending Facebook login");
                // 2 marks Facebook for ExternalLoginTask, which saves it as the login type on
                // success.
                new ExternalLoginTask(this, profile, 2).execute(json);
            } catch (JSONException e) {
                throw new RuntimeException(e); // programming error
            }
        } else {
            showErrorAndReset(R.string.login_fb_empty_email);
        }
    }

    private void handleFacebookError(GraphResponse response) {
        hideProgress();
        resetLoginState();
        FacebookRequestError error = response.getError();
        Logger.error(TAG, error.getErrorCode() + ": " + error.getErrorMessage());
        switch (error.getCategory()) {
            case LOGIN_RECOVERABLE:
                // resetLoginState has just cleared the type, so 2 is saved again before
                // resolveError restarts the login; otherwise handleFacebookLogin would drop the
                // retried result.
                saveLoginType(2);
                LoginManager.getInstance().resolveError(LoginActivity.this, response);
                break;
            // Transient failures only show a retry message; the user taps the button again.
            case TRANSIENT:
                showSnackbarRes(R.string.error_retry);
                break;
            default:
                // A user-facing message from Facebook is preferred over the generic text.
                if (error.getErrorUserMessage() != null) {
                    showErrorMessage(error.getErrorUserMessage());
                } else {
                    showErrorAndReset(R.string.login_fb_unknown_error);
                }
                break;
        }
    }

    // ### Google login

    /**
     * Handle login button onClick; requests the previously used account or launches the picker.
     * @param view Login button.
     */
    public void onLoginGoogle(View view) {
        dismissSnackbar();
        if (NetworkUtils.isNetworkAvailable(this)) {
            startGoogleLogin();
        } else {
            showNetworkError();
        }
        trackButtonPress("action_login_googlePlus");
    }

    /**
     * Restore runs first so a stale saved account is dropped; requestGoogleToken then either
     * starts the job or falls back to the picker.
     */
    private void startGoogleLogin() {
        restoreGoogleAccount();
        requestGoogleToken();
    }

    private void restoreGoogleAccount() {
        // Try to restore existing account
        googleAccountName = prefs.getString("gCount", null);
        if (googleAccountName != null) {
            // Find matching Account record
            Account account = findGoogleAccount(googleAccountName);
            if (account == null) {
                // Record not found; forget the saved account
                googleAccountName = null;
                prefs.edit().remove("gCount").apply();
            }
        }
    }

    private Account findGoogleAccount(String accountName) {
        if (accountName != null) {
            AccountManager accountManager = AccountManager.get(this);
            Account[] accounts = accountManager.getAccountsByType("com.google");
            for (Account account : accounts) {
                if (accountName.equals(account.name)) {
                    return account;
                }
            }
        }
        return null;
    }

    private void requestGoogleToken() {
        if (googleAccountName != null) {
            // Without network this branch does nothing and shows no message; loginInProgress stops
            // a second job while one is running.
            if (NetworkUtils.isNetworkAvailable(this) && !loginInProgress) {
                loginInProgress = true;
                // The job posts a ProfileResultEvent that comes back to onEventMainThread.
                ObdarixApp.getInstance().getJobManager().addJobInBackground(new GoogleProfileLoader(googleAccountName));
                showProgress();
            }
        } else {
            launchAccountPicker();
        }
    }

    private void launchAccountPicker() {
        String[] types = new String[] { "com.google" };
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, types, false, null, null, null, null);
        // The intent is checked for a matching activity before starting it, and the catch covers a
        // start failure that the query did not predict; both lead to the same dialog.
        if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() <= 0) {
            // Play Services not on device?
            showNoPlayServicesDialog();
        } else {
            try {
                startActivityForResult(intent, 1000);
            } catch (ActivityNotFoundException e) {
                showNoPlayServicesDialog();
            }
        }
    }

    private void showNoPlayServicesDialog() {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(R.string.login_google_no_play)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Handles result event from profile fetch task.
     * @param event Event contains either an error or retrieved profile.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(ProfileResultEvent event) {
        // isSuccess only means no exception occurred; a null profile can still arrive when the job
        // found none, and it is reported as an auth failure.
        if (event.isSuccess()) {
            ExternalProfile profile = event.getProfile();
            if (profile != null) {
                sendExternalLogin(profile);
            } else {
                // No profile, e.g. token fetch failure
                showErrorAndReset(R.string.login_google_auth);
                hideProgress();
            }
        } else {
            loginInProgress = false;
            Throwable error = event.getError();
            // UserRecoverableAuthException needs user action, which is handled through request
            // codes 1001 and 1002.
            if (error instanceof UserRecoverableAuthException) {
                handleGoogleAuthError((UserRecoverableAuthException) error);
            } else {
                // IOException or other auth error
                showErrorAndReset(R.string.login_google_auth);
            }
            hideProgress();
        }
    }

    private void sendExternalLogin(ExternalProfile profile) {
        try {
            // Send login task
            JSONObject json = buildExternalLoginJson(profile, "google");
            Logger.info(TAG, "Sending Google login");
            // 3 marks Google for ExternalLoginTask.
            new ExternalLoginTask(this, profile, 3).execute(json);
        } catch (JSONException e) {
            throw new RuntimeException(e); // programming error
        }
    }

    private void handleGoogleAuthError(UserRecoverableAuthException e) {
        // The availability subclass is checked first because it is also a
        // UserRecoverableAuthException. Its dialog returns through request code 1002, and
        // cancelling it resets state.
        if (e instanceof GooglePlayServicesAvailabilityException) {
            int errorCode = ((GooglePlayServicesAvailabilityException) e).getConnectionStatusCode();
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, LoginActivity.this,
                    1002, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            showErrorAndReset(R.string.login_google_no_play);
                        }
                    });
            errorDialog.show();
        } else {
            // Other recoverable errors carry an intent for the consent screen; a RESULT_OK under
            // 1001 retries startGoogleLogin.
            Intent intent = e.getIntent();
            startActivityForResult(intent, 1001);
        }
    }

    // ### Email login

    /**
     * Handle login button onClick.
     */
    public void onLoginEmail(View view) {
        onLoginEmail(true);
        trackButtonPress("action_login_email");
    }

    private void onLoginEmail(boolean withTransition) {
        Intent intent = new Intent(this, LoginEmailActivity.class);
        if (withTransition) {
            DisplayUtils.startForResult(this, intent, 1006);
        } else {
            startActivityForResult(intent, 1006);
        }
    }

    // ### Email sign up

    public void onSignUp(View view) {
        Intent intent = new Intent(this, SignUpActivity.class);
        DisplayUtils.startForResult(this, intent, 1003);
        trackButtonPress("action_sign_up");
    }

    public void onTakeTour(View view) {
        startActivity(new Intent(this, TourActivity.class));
        trackButtonPress("action_take_tour");
    }

    // ### Common login code

    void showErrorAndReset(int messageRes) {
        resetLoginState();
        showSnackbarRes(messageRes);
    }

    void showErrorMessage(CharSequence message) {
        resetLoginState();
        showSnackbar(message);
    }

    final void resetLoginState() {
        loginInProgress = false; // reset state for retry
        // Removing "gCount" also forgets the chosen Google account, so after any reset the next
        // Google attempt shows the account picker again.
        prefs.edit().remove("gCount").remove("type").apply();
    }

    void saveLoginType(int type) {
        // Save app state to retry actions after errors (1 = email, 2 = Facebook, 3 = Google)
        prefs.edit().putInt("type", type).apply();
    }

    final void onLoginSucceeded(long userId, boolean hasProfile, String country) {
        // Ids below 1 are rejected, e.g. the -1 default used when the email result lacks an id.
        if (userId < 1) {
            throw new IllegalArgumentException(String.valueOf(userId));
        }

        // Set user identifier
        com.crashlytics.android.Crashlytics.getInstance().core.setUserIdentifier(String.valueOf(userId));
        ObdarixApp app = ObdarixApp.getInstance();
        com.path.android.jobqueue.JobManager bus = app.getJobManager();
        bus.addJobInBackground(new ProfileSyncTask());
        // Assign flags
        prefs.edit()
                .putBoolean("profile", hasProfile)
                .putBoolean("hasObdarix", hasProfile)
                .putBoolean("knowsCig", hasProfile)
                .apply();
        // Check for missing data
        Intent intent;
        // Routing checks country before profile: an empty country goes to CountryActivity even
        // when hasProfile is true, and only a user with both goes on to the device check.
        if (TextUtils.isEmpty(country)) {
            intent = new Intent(this, CountryActivity.class);
        } else if (!hasProfile) {
            intent = new Intent(this, SmokerProfileActivity.class);
        } else {
            // User had already signed up; check db for a device
            bus.addJobInBackground(new SmokerProfileFetchTask());
            bus.addJobInBackground(new PairedDevicesSyncTask());
            // The check reads the local DeviceStore without waiting for the PairedDevicesSyncTask
            // queued just above.
            boolean hasDevice = new DeviceStore(this).findLatestForUser(userId) != null;
            // Choose screen
            if (hasDevice) {
                intent = new Intent(this, DrawerActivity.class);
            } else {
            	intent = new Intent(this, AddObdarixSignUpActivity.class);
            }
        }
        startActivity(intent);
    	// Finishing keeps Back from returning to the login screen; overridePendingTransition must
    	// follow startActivity to take effect.
    	finish();
    	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    
    private void startSmokerProfile() {
        // New sign-ups start with every onboarding flag false, unlike onLoginSucceeded, which
        // copies hasProfile.
        prefs.edit()
        		.putBoolean("profile", false)
        		.putBoolean("hasObdarix", false)
        		.putBoolean("knowsCig", false)
        		.apply();
    	
    	Intent intent = new Intent(this, SmokerProfileActivity.class);
    	startActivity(intent);
    	finish();
    	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    
    private void showWrongDeviceDialog() {
        String manufacturer = Build.MANUFACTURER.toUpperCase(Locale.US);
        // Both parts are upper-cased with Locale.US so the comparisons do not depend on the device
        // language; e.g. manufacturer "LGE" and model "Nexus 5" give "LGE NEXUS 5", which matches
        // "LGE NEXUS".
        String device  = manufacturer + " " + Build.MODEL.toUpperCase(Locale.US);
        boolean unsupported = !(manufacturer.equals("SAMSUNG")
                            ||  manufacturer.equals("AMAZON")
                            ||  device.contains("LGE NEXUS")
                            ||  device.contains("MOTOROLA NEXUS") 
                            ||  device.contains("MOTOROLA XT") 
                            ||  device.contains("HTCONE") 
                            ||  device.contains("HTC ONE"));
        // The "wrongDevice" flag makes the dialog appear at most once for these preferences.
        if (unsupported && !prefs.getBoolean("wrongDevice", false)) {
            // Show supported devices dialog
            new SupportDialogFragment().show(getFragmentManager(), null);
            // Save dialog state
            prefs.edit().putBoolean("wrongDevice", true).apply();
        }
    }

    private JSONObject buildExternalLoginJson(ExternalProfile profile, String slug) throws JSONException {
        // Starts from the device information JSON from the app's DeviceInfoProvider and adds the
        // account fields, so one request carries both.
        JSONObject json = session.getDeviceInfoJson();
        json.put("email", profile.email);
        json.put("secret_key", Secrets.getKey());
        json.put("id_user_service", profile.id);
        json.put("token_user_service", profile.token);
        json.put("slug_service", slug);
        return json;
    }
}
