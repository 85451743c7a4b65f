/*
 * Robolectric tests for Ana's own profile screen, the profile settings screen and log-out, run
 * against a server that is started before each test and stopped after it. setUp signs Ana in and
 * keeps her server-side account record. Tests either change that record before the screen loads or
 * read it back after the app has sent its requests. The static `as` helper lets a request run as
 * another member's session, and openSettings and edit are shared steps that TeamTest's `as` calls
 * also rely on. Tests drive the UI through clicks on views, preferences and dialogs, then check
 * screen text, started intents and account fields.
 */
package com.obdarix.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.countrypicker.CountryPicker;
import com.obdarix.app.AppHost;
import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;
import com.obdarix.app.login.LoginActivity;
import com.obdarix.app.network.ObdarixApi;
import com.obdarix.app.network.SessionManager;
import com.obdarix.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.LocalDate;

import eu.janmuller.android.simplecropimage.CropImage;
import retrofit.RetrofitError;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Ana's user id as returned by AppHost.signIn. It is the follow target for other members and
     * part of the expected picture path.
     */
    long ana;
    /**
     * Ana's record in the server store. Tests set fields on it directly, such as lastName, and
     * read fields from it to see what the app's requests changed.
     */
    Store.Account account;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        ana = AppHost.signIn("ana@example.com");
        account = AppHost.server.getStore().getAccount("ana@example.com");
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /** Runs an app request as another signed-in user. */
    static void as(String[] other, Runnable request) {
        // The current id and token are saved first so that the finally block can restore them even
        // when the request throws. The log-out test relies on this, because its RetrofitError
        // leaves this method only after Ana's session is back.
        long me = SessionManager.getUserId();
        String token = SessionManager.getToken();
        // Element 0 of `other` is parsed as the user id and element 1 is used as the token.
        // Callers pass AppHost.member results or a pair built by hand, such as the old id and
        // token.
        SessionManager.saveLogin(Long.parseLong(other[0]), other[1]);
        try {
            request.run();
        } finally {
            SessionManager.saveLogin(me, token);
        }
    }

    @Test
    public void ownProfileShowsServerIdentityAndOwnFeed() {
        // The last name is set only on the server before the screen opens, so "Ana Lopez" can
        // appear only if the profile is loaded from the server.
        account.lastName = "Lopez";
        // Bob follows Ana through the API under his own session, which puts "Bob  follows Ana"
        // (with two spaces) into Ana's feed.
        as(AppHost.member("Bob"), () -> ObdarixApi.getService().addFollowing(ana));
        DrawerActivity drawer = AppHost.open(R.id.drawer_profile);
        AppHost.waitFor(() -> AppHost.screenText(drawer).contains("Ana Lopez") && AppHost.screenText(drawer).contains("Bob  follows Ana"));
        assertEquals("Lopez", new ProfileStore(drawer).getUserProfile(ana).getLastName());
        AppHost.click(drawer.getWindow().getDecorView(), drawer.getString(R.string.prof_edit));
        // The edit button is checked only through the intent it starts. The settings activity is
        // not built here.
        assertEquals(ProfileSettingsActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
    }

    static Activity openSettings(DrawerActivity drawer) {
        AppHost.click(drawer.getWindow().getDecorView(), drawer.getString(R.string.prof_edit));
        // The drawer is passed to AppHost.follow after the edit click, and whatever it returns is
        // used as the settings activity.
        return AppHost.follow(drawer);
    }

    /** Opens the preference's dialog, lets the change act on its first view of that type and confirms. */
    static <T extends View> void edit(Activity settings, String key, Class<T> type, java.util.function.Consumer<T> change) {
        AppHost.clickPreference(settings, key);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the first view of the requested type in the dialog is changed. A dialog with two
        // EditTexts would get just the first one edited.
        change.accept(AppHost.first(dialog.getWindow().getDecorView(), type));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pending work from the confirm gets a chance to run before the caller reads the screen or
        // clicks again.
        AppHost.idle();
    }

    @Test
    public void pictureFromGalleryOrCameraIsCroppedAndUploaded() throws Exception {
        // The camera feature is reported and external storage is mounted because the loop below
        // takes the camera entry as well as the gallery entry.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost.camera();
        DrawerActivity drawer = AppHost.open(R.id.drawer_profile);
        // One 120x90 PNG stands in for both the gallery pick and the camera capture.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // upload number = 2 - item, so item 1 gives 1 and item 0 gives 2. The picture path must
        // change on each pass, not just exist.
        for (int item : new int[]{1, 0}) { // Gallery (upload 1), then Camera (upload 2)
            drawer.findViewById(R.id.prof_pic).performClick();
            AppHost.idle();
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
            AppHost.idle();
            Intent picker = shadowOf(drawer).getNextStartedActivity();
            // The started intent wraps the real picker in EXTRA_INTENT. Only the camera intent
            // carries an EXTRA_OUTPUT Uri, and the photo bytes are copied into that Uri before the
            // result is returned.
            Uri output = ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output != null) {
                try (OutputStream out = drawer.getContentResolver().openOutputStream(output)) {
                    Files.copy(photo.toPath(), out);
                }
            }
            // Camera passes a null data intent, because the image is already at the output Uri.
            // Gallery passes an intent whose data is the file Uri.
            shadowOf(drawer).receiveResult(picker, Activity.RESULT_OK, output != null ? null : new Intent().setData(Uri.fromFile(photo)));
            Intent crop = shadowOf(drawer).getNextStartedActivity();
            // The crop activity is really built from the crop intent, and its own result code and
            // intent are forwarded to the drawer unchanged.
            Activity cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
            shadowOf(drawer).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            // The loop waits for "/pictures/<ana>/<n>/" with n = 2 - item. The gallery pass needs
            // ".../1/" and the camera pass needs ".../2/".
            AppHost.waitFor(() -> String.valueOf(new ProfileStore(drawer).getUserProfile(ana).getPicture()).contains("/pictures/" + ana + "/" + (2 - item) + "/"));
        }
        Bitmap uploaded = BitmapFactory.decodeByteArray(account.picture, 0, account.picture.length);
        // The source is 120 px wide, so a width of 700 shows that the bytes stored on the server
        // were resized on their way through crop and upload.
        assertEquals(700, uploaded.getWidth());
    }

    @Test
    public void settingsSendTheChangedPartsOnStop() {
        DrawerActivity drawer = AppHost.open(R.id.drawer_profile);
        // The first name must be loaded before settings open; otherwise the settings screen could
        // show an empty name.
        AppHost.waitFor(() -> "Ana".equals(new ProfileStore(drawer).getUserProfile(ana).getFirstName()));
        AppHost.click(drawer.getWindow().getDecorView(), drawer.getString(R.string.prof_edit));
        // A controller is kept instead of using AppHost.follow so that pause and stop can be
        // driven by hand later. Those steps trigger the send.
        ActivityController<ProfileSettingsActivity> controller = Robolectric.buildActivity(ProfileSettingsActivity.class,
                shadowOf(drawer).getNextStartedActivity()).setup();
        Activity settings = controller.get();
        AppHost.waitFor(() -> AppHost.screenText(settings).contains("Ana"));
        edit(settings, "first_name", EditText.class, e -> e.setText(""));
        // An empty first name is confirmed, yet "Ana" stays on screen. An empty value is therefore
        // not accepted, and the final name comes from the next edit.
        assertTrue(AppHost.screenText(settings).contains("Ana"));
        edit(settings, "first_name", EditText.class, e -> e.setText("Anna"));
        edit(settings, "last_name", EditText.class, e -> e.setText("Lopez"));
        AppHost.clickPreference(settings, "gender");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // DatePicker months start at 0, so (1985, 4, 6) is stored as 1985-05-06.
        edit(settings, "age", DatePicker.class, d -> d.updateDate(1985, 4, 6));
        AppHost.clickPreference(settings, "private");
        edit(settings, "cigs_per_day", NumberPicker.class, n -> n.setValue(25));
        // The price is first cleared and then set to 12.5, and the saved value is 12.5f.
        edit(settings, "price", EditText.class, e -> e.setText(""));
        edit(settings, "price", EditText.class, e -> e.setText("12.5"));
        // begin is five years back and end is ten days back. The `- 1` on getMonthValue converts
        // to the zero-based DatePicker month.
        LocalDate begin = LocalDate.now().minusYears(5), end = LocalDate.now().minusDays(10);
        edit(settings, "started_smoking", DatePicker.class, d -> d.updateDate(begin.getYear(), begin.getMonthValue() - 1, begin.getDayOfMonth()));
        // Clicking still_smoking toggles it off before stopped_smoking is set, which gives
        // stillSmoking false.
        AppHost.clickPreference(settings, "still_smoking");
        edit(settings, "stopped_smoking", DatePicker.class, d -> d.updateDate(end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth()));
        AppHost.clickPreference(settings, "country");
        CountryPicker picker = (CountryPicker) settings.getFragmentManager().findFragmentByTag("country");
        ListView countries = (ListView) picker.getView();
        for (int i = 0; i < countries.getCount(); i++) {
            // The picker's rows are matched by their item text, and the matching row is clicked
            // with id 0.
            if ("United States".equals(countries.getItemAtPosition(i))) countries.performItemClick(null, i, 0);
        }
        AppHost.idle();
        assertEquals("United States", ((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container)).findPreference("country").getSummary());
        // Choosing the United States also opens a dialog titled with the US warning string.
        assertNotNull(AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.home_us_warning_title)));
        // Nothing is checked on the server before pause and stop. The changed fields are expected
        // to arrive only after the screen stops.
        controller.pause().stop();
        AppHost.waitFor(() -> "US".equals(account.country) && !account.smoker.stillSmoking);
        assertEquals("Anna Lopez f 1985-05-06 true", account.firstName + " " + account.lastName + " " + account.gender + " " + account.birthday + " " + account.privateAccount);
        // The expected values are 25 per day, a pack price of 12.5, and the begin and end dates
        // picked above, in ISO form.
        assertEquals(25 + " " + 12.5f + " " + begin + " " + end, account.smoker.perDay + " " + account.smoker.packPrice + " " + account.smoker.begin + " " + account.smoker.end);
    }

    @Test
    public void logOutEndsTheServerSessionAndOpensSignIn() {
        DrawerActivity drawer = AppHost.open(R.id.drawer_profile);
        // The token is kept so that it can be replayed against the server after log-out.
        String token = SessionManager.getToken();
        Activity settings = openSettings(drawer);
        AppHost.click(settings.getWindow().getDecorView(), settings.getString(R.string.prof_log_out_title));
        // Holding the store's monitor delays any server code that synchronizes on the same store
        // object, so settings is stopped before the log-out request can finish.
        synchronized (AppHost.server.getStore()) {
            AppHost.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
            // the user leaves the app while the log-out request waits for the server
            ShadowInstrumentation.getInstrumentation().callActivityOnStop(settings);
        }
        AppHost.waitFor(settings::isFinishing);
        assertNull(SessionManager.getToken());
        // onStart is called by reflection so the drawer re-runs its start logic with no token. It
        // must then start LoginActivity.
        ReflectionHelpers.callInstanceMethod(drawer, "onStart");
        assertEquals(LoginActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
        try {
            // The old token is replayed as Ana. The call must fail with 401; if it returns, the
            // AssertionError on the next line reports that the token still works.
            as(new String[]{"" + ana, token}, () -> ObdarixApi.getService().getIdentity());
            throw new AssertionError("token still valid");
        } catch (RetrofitError expected) {
            assertEquals(401, expected.getResponse().getStatus());
        }
    }

    @Test
    public void logOutOfflineEndsOnlyTheLocalSession() {
        DrawerActivity drawer = AppHost.open(R.id.drawer_profile);
        String token = SessionManager.getToken();
        Activity settings = openSettings(drawer);
        // With the app offline, log-out must still finish the screen and clear the local token at
        // once, which is why there is no wait.
        AppHost.setOnline(false);
        AppHost.click(settings.getWindow().getDecorView(), settings.getString(R.string.prof_log_out_title));
        AppHost.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        assertTrue(settings.isFinishing());
        assertNull(SessionManager.getToken());
        // The old token still authenticates on the server, because no log-out request reached it.
        as(new String[]{"" + ana, token}, () -> assertEquals("Ana", ObdarixApi.getService().getIdentity().getFirstName()));
    }
}
