/*
 * Collects an email address and requests a password reset for it. Both the keyboard Done action
 * and the accept menu item call submitReset. submitReset validates the address, checks the
 * network, then sends the JSON built from the field through PasswordTask. Invalid input or no
 * network stops before any request.
 */
package com.obdarix.app.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obdarix.app.BaseActivity;
import com.obdarix.app.R;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.util.AppUtils;
import com.obdarix.app.util.Logger;
import com.obdarix.app.util.Secrets;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends BaseActivity {
    static final String TAG = PasswordActivity.class.getSimpleName();

    private EditText emailField;

    @Override
    protected String getScreenName() {
        return "ForgotPasswordView";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_password_activity);
        emailField = (EditText) findViewById(R.id.login_pass_email);
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning true consumes the Done action so the keyboard does not apply its
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitReset();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.accept, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_accept) {
            submitReset();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    final void submitReset() {
        // Validation runs before the network check, so an invalid address shows the field error
        // even when offline.
        if (validateEmail()) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                // Build JSON
                try {
                    JSONObject json = buildResetJson();
                    // Send reset task
                    Logger.warning(TAG, "Sending password reset");
                    new PasswordTask(this).execute(json);
                } catch (JSONException e) {
                    // put throws JSONException only for a null key or a non-finite number, and
                    // none are built here, so a failure is treated as a bug.
                    throw new RuntimeException(e); // programming error
                }
            } else {
                // Show error
                showNetworkError();
            }
        }
    }

    private JSONObject buildResetJson() throws JSONException {
        JSONObject json = new JSONObject();
        // The locale tag and platform name are sent with the address in the reset request.
        json.put("lang", AppUtils.getLocaleTag());
        json.put("email", emailField.getText().toString());
        json.put("os", "android");
        json.put("secret_key", Secrets.getKey());
        return json;
    }

    private boolean validateEmail() {
        // On failure the field shows the error and takes focus so the user can correct it
        // directly.
        if (!NetworkUtils.isValidEmail(emailField.getText())) {
            Logger.warning(TAG, "Email error");
            emailField.setError(getText(R.string.sign_up_error_address));
            emailField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Shows the given message in a snackbar.
     */
    final void showError(String message) {
        showSnackbar(message);
    }
}
