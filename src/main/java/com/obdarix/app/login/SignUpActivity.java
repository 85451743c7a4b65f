/*
 * Collects the sign-up form, checks it, and starts a SignUpTask with a JSON body, the Identity
 * built from the form and, when one was saved, the picture file. A picture loaded by URL is
 * written as a JPEG to the cache directory and only its path is kept. That path and the gender
 * survive recreation through the saved state. A subclass can switch to external sign-up through
 * the protected methods: isExternalSignUp drops the password check and sends a null password, and
 * the URL, task, JSON and prefill can be replaced.
 */
package com.obdarix.app.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.api.client.http.GenericUrl;
import com.obdarix.app.BaseActivity;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.R;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.network.ObdarixApi;
import com.obdarix.app.profile.Gender;
import com.obdarix.app.profile.Identity;
import com.obdarix.app.util.AppUtils;
import com.obdarix.app.util.DateUtils2;
import com.obdarix.app.util.Secrets;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.joda.time.LocalDate;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Email sign-up form. SignUpTask posts it (multipart, with the picture when one was loaded) and
 * returns RESULT_OK to LoginActivity.
 */
public class SignUpActivity extends BaseActivity {
    static final String TAG = SignUpActivity.class.getSimpleName();

    EditText mEmailText;
    private EditText mPasswordText;
    private EditText mFirstNameText;
    private EditText mLastNameText;
    private DatePicker mBirthdayPicker;
    private TextView mGenderText;
    private ImageView mPictureView;
    /**
     * Stays UNKNOWN until setGender is called.
     */
    private Gender mGender = Gender.UNKNOWN;
    /**
     * Null until a loaded picture has been written to the cache. submitSignUp attaches the file
     * only when it is set.
     */
    private String mPicPath;

    // Held here, as Picasso keeps only a weak reference to it
    private final Target mPictureTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Each load writes the same cache file, replacing the previous picture.
            File file = new File(getCacheDir(), "signup.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // JPEG at quality 90. The path and preview are set only after compress has run.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                mPicPath = file.getPath();
                mPictureView.setImageBitmap(bitmap);
            } catch (IOException e) {
                // On an IOException, the exception is logged and the form keeps whatever picture
                // path it already had.
                com.crashlytics.android.Crashlytics.logException(e);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    @Override
    protected String getScreenName() {
        return "SignUpView";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up_activity);
        mEmailText = (EditText) findViewById(R.id.sign_up_email);
        mPasswordText = (EditText) findViewById(R.id.sign_up_password);
        mFirstNameText = (EditText) findViewById(R.id.sign_up_first_name);
        mLastNameText = (EditText) findViewById(R.id.sign_up_last_name);
        mBirthdayPicker = (DatePicker) findViewById(R.id.sign_up_birthday);
        // Limits the birthday to today or earlier.
        mBirthdayPicker.setMaxDate(System.currentTimeMillis());
        mGenderText = (TextView) findViewById(R.id.sign_up_gender);
        mPictureView = (ImageView) findViewById(R.id.sign_up_picture);
        if (savedInstanceState != null) {
            // Restores what onSaveInstanceState stored. The picture is decoded again from the
            // cached file.
            setGender((Gender) savedInstanceState.getSerializable("gender"));
            mPicPath = savedInstanceState.getString("picPath", null);
            if (mPicPath != null) {
                mPictureView.setImageBitmap(BitmapFactory.decodeFile(mPicPath));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("gender", mGender);
        outState.putString("picPath", mPicPath);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.accept, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_accept) {
            submitSignUp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onChooseGender(View view) {
        new GenderDialogFragment().show(getFragmentManager(), "gender");
    }

    public void setGender(Gender gender) {
        mGender = gender;
        // The gender must not be null, since its label resource is read here.
        mGenderText.setText(gender.getLabelResId());
    }

    protected boolean isExternalSignUp() {
        // False here. A subclass returning true skips the password check and sends a null
        // password.
        return false;
    }

    /**
     * External accounts sign up without a password.
     */
    protected void prepareExternalSignUp() {
        // Hides the password field, which submitSignUp ignores once isExternalSignUp is true.
        mPasswordText.setVisibility(View.GONE);
    }

    protected void prefillForm(String firstName, String lastName, String email, Gender gender) {
        mFirstNameText.setText(firstName);
        mLastNameText.setText(lastName);
        mEmailText.setText(email);
        setGender(gender);
    }

    protected void loadPicture(String url) {
        // Loads into mPictureTarget, whose callback writes the cache file and shows the preview.
        Picasso.with(this).load(url).into(mPictureTarget);
    }

    protected GenericUrl getSignUpUrl() {
        // Endpoint for the internal sign-up, formed from the API base URL.
        return new GenericUrl(ObdarixApi.getBaseUrl() + "signup/internal.json");
    }

    protected SignUpTask createSignUpTask() {
        return new SignUpTask(this);
    }

    protected JSONObject createSignUpJson(Identity profile, String authKey) throws JSONException {
        JSONObject object = createBaseSignUpJson(profile, authKey);
        // Adds the Secrets key on top of the base body, which does not include it on its own.
        object.put("secret_key", Secrets.getKey());
        return object;
    }

    /**
     * The device info plus the form; a null authKey leaves the password out.
     */
    protected JSONObject createBaseSignUpJson(Identity profile, String authKey) throws JSONException {
        JSONObject object = ObdarixApp.getInstance().getDeviceInfoProvider().getDeviceInfoJson();
        object.put("email", mEmailText.getText().toString().trim());
        // With org.json, putting a null value removes the key, which is how the password is left
        // out.
        object.put("password", authKey);
        object.put("first_name", profile.getFirstName());
        object.put("last_name", profile.getLastName());
        // The birthday goes as text in DateUtils2.dateFormat's pattern, and the gender as its
        // code.
        object.put("birthday", DateUtils2.dateFormat.print(profile.getBirthday()));
        object.put("gender", profile.getGender().getCode());
        object.put("country", profile.getCountry());
        return object;
    }

    final void submitSignUp() {
        // Checks run in order: names, address, password, network. Each failure returns after
        // marking its field or showing the network error.
        if (!checkNotEmpty(mFirstNameText) || !checkNotEmpty(mLastNameText)) {
            return;
        }
        // The address is trimmed both here and in the JSON, so surrounding spaces do not fail
        // validation.
        if (!NetworkUtils.isValidEmail(mEmailText.getText().toString().trim())) {
            mEmailText.setError(getText(R.string.sign_up_error_address));
            mEmailText.requestFocus();
            return;
        }
        if (!isExternalSignUp() && !checkNotEmpty(mPasswordText)) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNetworkError();
            return;
        }
        // DatePicker months start at 0, so picking March gives 2 and the LocalDate gets 3.
        LocalDate birthday = new LocalDate(mBirthdayPicker.getYear(), mBirthdayPicker.getMonth() + 1, mBirthdayPicker.getDayOfMonth());
        // Names are trimmed, and the country comes from the default locale, not from the form.
        Identity profile = new Identity(mFirstNameText.getText().toString().trim(), mLastNameText.getText().toString().trim(),
                birthday, mGender, Locale.getDefault().getCountry());
        try {
            // An external sign-up sends no password. Otherwise only the password's SHA-256 hex is
            // sent.
            JSONObject json = createSignUpJson(profile, isExternalSignUp() ? null : AppUtils.sha256Hex(mPasswordText.getText().toString()));
            // The picture file is passed as a third argument to the task only when a path was
            // saved.
            if (mPicPath != null) {
                createSignUpTask().execute(json, profile, new File(mPicPath));
            } else {
                createSignUpTask().execute(json, profile);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e); // programming error
        }
    }

    private boolean checkNotEmpty(EditText field) {
        // Trimming makes a field holding only spaces count as empty.
        if (TextUtils.isEmpty(field.getText().toString().trim())) {
            field.setError(getText(R.string.sign_up_error_empty));
            field.requestFocus();
            return false;
        }
        return true;
    }

    final void showError(String message) {
        showSnackbar(message);
    }
}
