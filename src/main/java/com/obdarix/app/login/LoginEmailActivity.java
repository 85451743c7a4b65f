/*
 * Validates the email log-in form and starts EmailLoginTask with a JSON body built from device
 * info, the address, a SHA-256 hex hash of the password and the key from Secrets. The Done key and
 * the accept menu item both lead to submitLogin, and showError reports messages as a snackbar.
 */
package com.obdarix.app.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obdarix.app.BaseActivity;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.R;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.util.AppUtils;
import com.obdarix.app.util.Secrets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Email log-in screen. EmailLoginTask posts the credentials and returns id, smoker_profile and
 * country to LoginActivity.
 */
public class LoginEmailActivity extends BaseActivity {
    EditText emailText;
    private EditText passwordText;

    @Override
    protected String getScreenName() {
        return "LoginView";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_email_activity);
        emailText = (EditText) findViewById(R.id.login_email);
        passwordText = (EditText) findViewById(R.id.login_password);
        // The last address used for email log-in or sign-up
        if (savedInstanceState == null) {
            // Prefilled only on a fresh start, so a restored instance keeps the text the user had
            // typed.
            emailText.setText(getSharedPreferences("Obdarix", Context.MODE_PRIVATE).getString("eCount", ""));
        }
        passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action submits. Returning false leaves other actions to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitLogin();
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
            submitLogin();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onForgotPassword(View view) {
        startActivity(new Intent(this, PasswordActivity.class));
        trackButtonPress("action_forgot_password");
    }

    final void submitLogin() {
        // Checks run in order: address, then password, then network. The first failure marks its
        // field or shows the error, and the task is not started.
        if (!NetworkUtils.isValidEmail(emailText.getText())) {
            emailText.setError(getText(R.string.sign_up_error_address));
            emailText.requestFocus();
        } else if (TextUtils.isEmpty(passwordText.getText())) {
            passwordText.setError(getText(R.string.sign_up_error_empty));
            passwordText.requestFocus();
        } else if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                // The JSON body is built on this thread before the task starts.
                new EmailLoginTask(this).execute(buildLoginJson());
            } catch (JSONException e) {
                throw new RuntimeException(e); // programming error
            }
        } else {
            showNetworkError();
        }
    }

    private JSONObject buildLoginJson() throws JSONException {
        // Starts from the device info JSON and adds the credentials to it.
        JSONObject json = ObdarixApp.getInstance().getDeviceInfoProvider().getDeviceInfoJson();
        json.put("email", emailText.getText().toString());
        // Only the SHA-256 hex of the password goes into the body.
        json.put("password", AppUtils.sha256Hex(passwordText.getText().toString()));
        json.put("secret_key", Secrets.getKey());
        return json;
    }

    final void showError(String message) {
        // Shows the message as a snackbar rather than as an error on a field.
        showSnackbar(message);
    }
}
