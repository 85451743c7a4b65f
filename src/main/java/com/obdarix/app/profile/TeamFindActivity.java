/*
 * Finds people to add to the user's team from three sources and lists them in a RecyclerView with
 * sticky headers. The contacts button queues a ContactsSyncTask. Google picks an account, loads it
 * in a GoogleProfileLoader job and, on a ProfileResultEvent with a profile, sends its token in a
 * FindContactsRequest. Facebook logs in, checks the user_friends grant and the friends Graph call,
 * then sends the access token in a FindContactsRequest. Results arrive through the
 * onEventMainThread overloads, which fill the adapter and show a check mark per source, while the
 * shared facebookPending and requestInFlight flags pick the source of a ContactsEvent and block
 * duplicate requests.
 */
package com.obdarix.app.profile;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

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
import com.obdarix.app.R;
import com.obdarix.app.SessionActivity;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.login.ExternalProfile;
import com.obdarix.app.login.GoogleProfileLoader;
import com.obdarix.app.login.ProfileResultEvent;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.ui.DividerDecoration;
import com.obdarix.app.util.Logger;

import org.json.JSONArray;

import java.util.Arrays;
import java.util.List;

public class TeamFindActivity extends SessionActivity implements View.OnClickListener {
    static final String logTag = TeamFindActivity.class.getSimpleName();
    /**
     * These request codes must differ so that onActivityResult can route each returning activity.
     */
    private static final int GET_ACCOUNT = 1000;
    private static final int GOOGLE_PROFILE = 1001;
    private static final int GOOGLE_PLAY_INSTALL = 1002;

    /**
     * True from the Facebook button until its lookup ends; onFacebookLoginResult checks it so only
     * logins started here go on, and the ContactsEvent handler reads it to choose the Facebook
     * mark over the Google one.
     */
    boolean facebookPending = false;
    /**
     * Set while a Google profile load or a Facebook friends request is pending; loginWithGoogle
     * and requestFacebookFriends do nothing while it is true.
     */
    private boolean requestInFlight = false;
    private View contactsMark;
    private View facebookMark;
    private View googleMark;
    private TeamContactsAdapter adapter;
    /**
     * Kept after the account picker so the recovery and Play services flows can retry the same
     * account.
     */
    private String selectedAccount;

    @Override
    protected String getScreenName() {
        return "TeamAddView";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_find_activity);

        findViewById(R.id.team_contacts).setOnClickListener(this);
        findViewById(R.id.team_facebook).setOnClickListener(this);
        findViewById(R.id.team_google).setOnClickListener(this);

        contactsMark = findViewById(R.id.team_contacts_mark);
        facebookMark = findViewById(R.id.team_facebook_mark);
        googleMark = findViewById(R.id.team_google_mark);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this));
        adapter = new TeamContactsAdapter(this);
        recyclerView.setAdapter(adapter);

        // The sticky-header decoration is built from the same adapter, wrapped in
        // StickyHeaderAdapter for the header views.
        recyclerView.addItemDecoration(new com.eowise.recyclerview.stickyheaders.StickyHeadersBuilder()
                .setAdapter(adapter)
                .setRecyclerView(recyclerView)
                .setStickyHeadersAdapter(new StickyHeaderAdapter(adapter))
                .build());

        // Registered for the whole life of the activity and unregistered in onDestroy, so results
        // of jobs still running reach the handlers below.
        de.greenrobot.event.EventBus.getDefault().register(this);

        // The SDK is initialized and the callback registered before any button can start a login;
        // the callback only receives results that onActivityResult forwards to callbackManager.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    private CallbackManager callbackManager;
    /**
     * Built when the activity is constructed, before onCreate registers it.
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            onFacebookLoginResult(loginResult);
        }

        @Override
        public void onCancel() {
            facebookPending = false;
            Logger.warning(logTag, "Facebook login cancelled");
        }

        @Override
        public void onError(FacebookException e) {
            facebookPending = false;
            // An authorization failure while a token is current logs that session out before the
            // retry message is shown.
            if (e instanceof FacebookAuthorizationException) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
            }
            showSnackbarRes(R.string.error_retry);
            Logger.errorWithThrowable(logTag, "Facebook login onError", e);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded so the Facebook SDK can deliver its login result to
        // facebookCallback; the Google request codes are then checked separately.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // GET_ACCOUNT starts the Google load with the chosen account. GOOGLE_PROFILE and
        // GOOGLE_PLAY_INSTALL retry after the user resolved an error, reusing selectedAccount or
        // reopening the picker when none is stored. A cancelled Play services install shows the
        // no-Play message, while a cancelled account pick or auth recovery does nothing.
        if (requestCode == GET_ACCOUNT) {
            if (resultCode == RESULT_OK) {
                // request contacts
                selectedAccount = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                loginWithGoogle(selectedAccount);
            }
        } else if (requestCode == GOOGLE_PROFILE || requestCode == GOOGLE_PLAY_INSTALL) {
            if (resultCode == RESULT_OK) {
                Logger.debug(logTag, "Retrying");
                if (selectedAccount != null) {
                    loginWithGoogle(selectedAccount);
                } else {
                    startGoogleAccountPicker();
                }
            } else if (requestCode == GOOGLE_PLAY_INSTALL) {
                showSnackbarRes(R.string.login_google_no_play);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.team_contacts:
                findContacts();
                break;
            case R.id.team_facebook:
                findWithFacebook();
                break;
            case R.id.team_google:
                findWithGoogle();
                break;
            default:
                break;
        }
    }

    private void findContacts() {
        // Without a network nothing is queued and a network error is shown instead of the
        // progress.
        if (NetworkUtils.isNetworkAvailable(this)) {
            showProgress();
            ObdarixApp.getInstance().getJobManager().addJobInBackground(new ContactsSyncTask());
        } else {
            showNetworkError();
        }
    }

    /**
     * On success the contacts are added and the contacts mark (0) is shown, and an empty list also
     * gets a short toast.
     */
    public void onEventMainThread(ContactsSyncEvent outcome) {
        hideProgress();
        if (outcome.getSuccess()) {
            adapter.addContacts(outcome.getContacts());
            showStatusMark(0);
            if (outcome.getContacts().isEmpty()) {
                Toast.makeText(this, R.string.team_find_none, Toast.LENGTH_SHORT).show();
            }
        } else {
            showSnackbarRes(R.string.error_no_update);
        }
    }

    private void findWithGoogle() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            prepareExternalLogin();
            startGoogleAccountPicker();
        } else {
            showNetworkError();
        }
    }

    /**
     * Clears any visible snackbar before an external login starts.
     */
    private void prepareExternalLogin() {
        dismissSnackbar();
    }

    private void startGoogleAccountPicker() {
        // Restricts the picker to accounts of type com.google, with no account preselected.
        Intent intent = AccountPicker.newChooseAccountIntent(
                null, null, new String[]{"com.google"}, false,
                null, null, null, null);

        // Checks that some activity can handle the picker intent first; both this check and the
        // ActivityNotFoundException catch lead to the same no-Play dialog.
        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        final boolean canGetAccount = activities.size() > 0;
        if (canGetAccount) {
            try {
                startActivityForResult(intent, GET_ACCOUNT);
            } catch (ActivityNotFoundException e) {
                showNoPlayServicesDialog();
            }
        } else {
            showNoPlayServicesDialog();
        }
    }

    private void showNoPlayServicesDialog() {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(R.string.login_google_no_play)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void loginWithGoogle(String googleAccount) {
        // The in-flight guard drops repeats while a lookup is pending; for example, picking an
        // account twice before the first load returns queues only one GoogleProfileLoader.
        if (NetworkUtils.isNetworkAvailable(this) && !requestInFlight) {
            requestInFlight = true;
            ObdarixApp.getInstance().getJobManager().addJobInBackground(new GoogleProfileLoader(googleAccount));
            showProgress();
        }
    }

    /**
     * With a profile, its token goes into FindContactsRequest as the second argument and
     * requestInFlight stays set until a ContactsEvent clears it. On failure the flag is cleared, a
     * recoverable auth error starts its recovery flow, and any other error shows the Google auth
     * message.
     */
    public void onEventMainThread(ProfileResultEvent outcome) {
        if (outcome.isSuccess()) {
            ExternalProfile profile = outcome.getProfile();
            if (profile != null) {
                ObdarixApp.getInstance().getJobManager().addJobInBackground(
                        new FindContactsRequest(null, profile.token));
            } else {
                requestInFlight = false;
            }
        } else {
            requestInFlight = false;
            Throwable error = outcome.getError();
            if (error instanceof UserRecoverableAuthException) {
                handleGoogleAuthError((UserRecoverableAuthException) error);
            } else {
                showSnackbarRes(R.string.login_google_auth);
            }
            hideProgress();
        }

    }

    /**
     * Both branches come back through onActivityResult: the Play services dialog uses
     * GOOGLE_PLAY_INSTALL and the recovery intent uses GOOGLE_PROFILE, and each leads to a retry
     * when it ends with RESULT_OK.
     */
    private void handleGoogleAuthError(UserRecoverableAuthException error) {
        if (error instanceof GooglePlayServicesAvailabilityException) {
                /* GooglePlayServices.apk is either old, disabled, or not present
                 * so we need to show the user some UI in the ActivityThread that will
                 * allow them to install Google Play services.
				 */
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                    ((GooglePlayServicesAvailabilityException) error).getConnectionStatusCode(),
                    this, GOOGLE_PLAY_INSTALL, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showSnackbarRes(R.string.login_google_no_play);
                        }
                    }
            );
            dialog.show();
        } else {
            // Recoverable error fix via dialog
            startActivityForResult(((UserRecoverableAuthException) error).getIntent(),
                    GOOGLE_PROFILE);
        }
    }

    /**
     * facebookPending is set before the login so that onFacebookLoginResult accepts the result;
     * the user can still decline user_friends.
     */
    private void findWithFacebook() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            facebookPending = true;
            prepareExternalLogin();
            final List<String> requestedPermissions =
                    Arrays.asList("public_profile", "user_friends");

            LoginManager.getInstance().logInWithReadPermissions(this, requestedPermissions);
        } else {
            showNetworkError();
        }
    }

    private void onFacebookLoginResult(LoginResult loginResult) {
        // A result that arrives while no Facebook lookup is pending is ignored.
        if (facebookPending) {
            Logger.info(logTag, loginResult.getAccessToken().toString());
            AccessToken accessToken = loginResult.getAccessToken();
            // Without the user_friends grant the flow stops here and both flags are reset.
            if (accessToken.getPermissions().contains("user_friends")) {
                requestFacebookFriends(accessToken);
            } else {
                showSnackbarRes(R.string.login_fb_no_friends);
                facebookPending = false;
                requestInFlight = false;
            }
        }
    }

    private void requestFacebookFriends(final AccessToken token) {
        // Runs only for a pending Facebook lookup with no other request in flight; otherwise it
        // just logs both flags.
        if (facebookPending && !requestInFlight) {
            requestInFlight = true;
            showProgress();
            GraphRequest.newMyFriendsRequest(token, new GraphRequest.GraphJSONArrayCallback() {
                @Override
                public void onCompleted(JSONArray jsonArray, GraphResponse graphResponse) {
                    // The friends array is only logged; FindContactsRequest gets the access token
                    // string as its first argument and null as its second, the reverse of the
                    // Google path.
                    if (graphResponse.getError() == null) {
                        Logger.info(logTag, jsonArray.toString());
                        ObdarixApp.getInstance().getJobManager().addJobInBackground(
                                new FindContactsRequest(token.getToken(), null));
                    } else {
                        handleFacebookError(graphResponse);
                    }
                }
            }).executeAsync();
            Logger.info(logTag, "Requesting FB friends");
        } else {
            Logger.warning(logTag, "onSessionReady; " + facebookPending + requestInFlight);
        }
    }

    private void handleFacebookError(GraphResponse graphResponse) {
        hideProgress();
        // Both flags are reset first; a LOGIN_RECOVERABLE error sets facebookPending again so that
        // the login started by resolveError is accepted by onFacebookLoginResult.
        facebookPending = false;
        requestInFlight = false;

        FacebookRequestError error = graphResponse.getError();
        Logger.error(logTag, error.getErrorCode() + ": " + error.getErrorMessage());

        switch (error.getCategory()) {
            case LOGIN_RECOVERABLE:
                facebookPending = true;
                LoginManager.getInstance().resolveError(this, graphResponse);
                break;
            case TRANSIENT:
                showSnackbarRes(R.string.error_retry);
                break;
            case OTHER:
            default:
                // Facebook's own user-facing message is used when it has one.
                if (error.getErrorUserMessage() != null) {
                    showSnackbar(error.getErrorUserMessage());
                } else {
                    showSnackbarRes(R.string.login_fb_unknown_error);
                }
                break;
        }
    }

    /**
     * facebookPending is read before it is reset, choosing mark 1 for Facebook or else 2 for
     * Google; the mark is shown whether or not the lookup succeeded.
     */
    public void onEventMainThread(ContactsEvent event) {
        hideProgress();
        showStatusMark(facebookPending ? 1 : 2);
        facebookPending = false;
        requestInFlight = false;
        if (event.getSuccess()) {
            adapter.addContacts(event.getContacts());
            if (event.getContacts().isEmpty()) {
                Toast.makeText(this, R.string.team_find_none, Toast.LENGTH_SHORT).show();
            }
        } else {
            showSnackbarRes(R.string.error_no_update);
        }
    }

    /**
     * A follow result removes that team id from the list and queues a FollowingSyncTask for the
     * getSessionStart() user; isAdded picks the added or the waiting toast.
     */
    public void onEventMainThread(FollowingResultEvent event) {
        hideProgress();
        if (event.isSuccess()) {
            Toast.makeText(this, event.isAdded()? R.string.team_find_added : R.string.team_find_waiting, Toast.LENGTH_SHORT).show();
            adapter.removeContact(event.getTeamId());
            // Resync team
            ObdarixApp.getInstance().getJobManager().addJobInBackground(new FollowingSyncTask(getSessionStart()));
        } else {
            showSnackbarRes(R.string.error_no_update);
        }
    }

    /**
     * Failures show the event's own error message rather than a fixed string.
     */
    public void onEventMainThread(InviteResult event) {
        hideProgress();
        if (event.isSuccess()) {
            Toast.makeText(this, R.string.team_invited, Toast.LENGTH_SHORT).show();
        } else {
            showSnackbar(event.getErrorMessage());
        }
    }

    /**
     * 0 is contacts, 1 Facebook and 2 Google; any other value leaves every mark unchanged.
     */
    private void showStatusMark(int provider) {
        switch (provider) {
            case 0:
                contactsMark.setVisibility(View.VISIBLE);
                break;
            case 1:
                facebookMark.setVisibility(View.VISIBLE);
                break;
            case 2:
                googleMark.setVisibility(View.VISIBLE);
                break;
        }
    }
}
