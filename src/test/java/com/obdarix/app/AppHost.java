package com.obdarix.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.AccountPicker;
import com.obdarix.app.data.CigsDatabase;
import com.obdarix.app.data.PuffSyncJob;
import com.obdarix.app.network.ObdarixApi;
import com.obdarix.server.ObdarixServer;
import com.obdarix.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The program's host here: starts the server stand-in on a free port, points the app at it
 * (obdarix.api.url), opens the manifest's launcher activity as Android would and follows the
 * screens it starts. Run alone (README) it prints what the first screen shows; tests use it too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static ObdarixServer server;

    static {
        // Robolectric gives activity resources the JVM's class loader, so a framework drawable
        // that names its class (the progress spinners) would load a second, foreign copy of it:
        // the host resolves that class once, in the sandbox.
        String spinner = "com.android.internal.graphics.drawable.AnimationScaleListDrawable";
        try {
            java.lang.reflect.Field map = Class.forName("android.graphics.drawable.DrawableInflater").getDeclaredField("CONSTRUCTOR_MAP");
            map.setAccessible(true);
            @SuppressWarnings("unchecked")
            java.util.Map<String, Object> constructors = (java.util.Map<String, Object>) map.get(null);
            constructors.put(spinner, Class.forName(spinner).getConstructor());
            openSubscribers();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Android lets the event bus call a public handler of a package-private class; the JVM checks
     * the class too. The host finds each app class with handlers once and opens its methods, which
     * the bus then reuses from its cache.
     */
    private static void openSubscribers() throws Exception {
        java.nio.file.Path classes = java.nio.file.Paths.get(ClassLoader.getSystemResource("com/obdarix/app/ObdarixApp.class").toURI())
                .getParent().getParent().getParent().getParent();
        java.lang.reflect.Field finderField = de.greenrobot.event.EventBus.class.getDeclaredField("subscriberMethodFinder");
        finderField.setAccessible(true);
        Object finder = finderField.get(de.greenrobot.event.EventBus.getDefault());
        java.lang.reflect.Method find = finder.getClass().getDeclaredMethod("findSubscriberMethods", Class.class);
        find.setAccessible(true);
        java.lang.reflect.Field method = Class.forName("de.greenrobot.event.SubscriberMethod").getDeclaredField("method");
        method.setAccessible(true);
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(classes)) {
            for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator) {
                String name = classes.relativize(file).toString();
                if (!name.startsWith("com/obdarix/app/") || !name.endsWith(".class")) {
                    continue;
                }
                Class<?> type = Class.forName(name.replace('/', '.').replace(".class", ""), false, ObdarixApp.class.getClassLoader());
                if (java.lang.reflect.Modifier.isPublic(type.getModifiers())) {
                    continue;
                }
                for (java.lang.reflect.Method m : type.getMethods()) {
                    if (m.getName().startsWith("onEvent") && m.getDeclaringClass() == type) {
                        for (Object subscriberMethod : (List<?>) find.invoke(finder, type)) {
                            ((java.lang.reflect.Method) method.get(subscriberMethod)).setAccessible(true);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Starts a fresh server stand-in on a new port (work left over from an earlier test cannot
     * reach it) and clears what a new app process would not have: the app's singletons and the bus.
     */
    public static ObdarixServer startServer() throws Exception {
        newProcess();
        server = new ObdarixServer();
        server.start(0);
        System.setProperty("obdarix.api.url", server.getBaseUrl());
        return server;
    }

    private static ObdarixApp previousApp;

    /**
     * Robolectric keeps static fields and the earlier test's threads from test to test; a real
     * start has none of them.
     */
    private static void newProcess() throws Exception {
        if (previousApp != null && previousApp != ObdarixApp.getInstance()) {
            endThreads(previousApp);
        }
        previousApp = ObdarixApp.getInstance();
        Object db = clear("com.obdarix.app.data.CigsDatabase", "instance");
        if (db != null) {
            ((android.database.sqlite.SQLiteOpenHelper) db).close();
        }
        clear("com.obdarix.app.network.ObdarixApi", "service");
        clear("com.obdarix.app.ble.BleManager", "instance");
        clear("com.obdarix.app.BaseActivity", "networkWatcher");
        clear("de.greenrobot.event.EventBus", "defaultInstance");
        for (String flag : new String[]{"profile.IdentityUpdateRequest.pending", "profile.SmokerProfileUpdateRequest.pending",
                "data.PuffSyncJob.syncRunning", "preferences.NotifSettingsSyncRequest.syncPending", "preferences.PrivacySettingsSyncRequest.syncPending"}) {
            int dot = flag.lastIndexOf('.');
            java.lang.reflect.Field f = Class.forName("com.obdarix.app." + flag.substring(0, dot)).getDeclaredField(flag.substring(dot + 1));
            f.setAccessible(true);
            ((java.util.concurrent.atomic.AtomicBoolean) f.get(null)).set(false);
        }
        for (String task : new String[]{"DeviceSyncTask", "DeviceRemoveTask", "ModesSyncTask2"}) {
            java.lang.reflect.Field f = Class.forName("com.obdarix.app.device." + task).getDeclaredField("pendingDevices");
            f.setAccessible(true);
            ((java.util.Set<?>) f.get(null)).clear();
        }
    }

    /**
     * Ends the earlier app's threads, their work in hand done, before its singletons go: work of
     * theirs that ran on would reopen the earlier test's database for this one.
     */
    private static void endThreads(ObdarixApp app) throws Exception {
        // The job queue's consumers end once stopped and woken; okhttp's daemon threads in their
        // group live on by design.
        app.getJobManager().stop();
        Object wake = field(app.getJobManager(), "newJobListeners");
        synchronized (wake) {
            wake.notifyAll();
        }
        ThreadGroup consumers = (ThreadGroup) field(field(app.getJobManager(), "jobConsumerExecutor"), "threadGroup");
        Thread[] threads = new Thread[consumers.activeCount() + 8];
        for (int i = 0, n = consumers.enumerate(threads); i < n; i++) {
            if (!threads[i].isDaemon()) {
                threads[i].join(10000);
            }
        }
        java.util.concurrent.ExecutorService background = (java.util.concurrent.ExecutorService) field(app, "background");
        background.shutdownNow();
        background.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS);
        Object ble = clear("com.obdarix.app.ble.BleManager", "instance");
        if (ble != null) {
            ((com.obdarix.app.ble.BleManager) ble).getWorkerThread().quitSafely();
            ((com.obdarix.app.ble.BleManager) ble).getWorkerThread().join(10000);
        }
        java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        for (long end = System.currentTimeMillis() + 10000; tasks.getActiveCount() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // What those threads posted to the main looper after the earlier test ended (bus events
        // such as SessionExpiredEvent, task results) would run in this test: it is dropped.
        shadowOf(Looper.getMainLooper().getQueue()).reset();
    }

    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static Object clear(String type, String field) throws Exception {
        java.lang.reflect.Field f = Class.forName(type).getDeclaredField(field);
        f.setAccessible(true);
        Object old = f.get(null);
        f.set(null, null);
        return old;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
        if (page != null) {
            page.stop(0);
            page = null;
        }
    }

    private static com.sun.net.httpserver.HttpServer page;

    /** Points the app at a server that answers every request with 200 and a web page, not JSON. */
    public static void serveOnlyAPage() throws java.io.IOException {
        page = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", ex -> {
            byte[] body = "<html>Sign in to this Wi-Fi</html>".getBytes();
            ex.getResponseHeaders().set("Content-Type", "text/html");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        page.start();
        System.setProperty("obdarix.api.url", "http://127.0.0.1:" + page.getAddress().getPort() + "/");
    }

    /**
     * A user who signed up and finished onboarding: the account on the server, the session and
     * profile flags as the sign-in screens store them. Returns the user id.
     */
    public static long signIn(String email) {
        String[] account = server.getStore().addAccount(email, "secret1", "Ana", "FR").split(":");
        long id = Long.parseLong(account[0]);
        android.content.Context app = RuntimeEnvironment.getApplication();
        com.obdarix.app.network.SessionManager.saveLogin(id, account[1]);
        com.obdarix.app.profile.ProfileStore profiles = new com.obdarix.app.profile.ProfileStore(app);
        profiles.addProfile(id);
        profiles.setCountry(id, "FR");
        app.getSharedPreferences("Obdarix", 0).edit().putBoolean("profile", true)
                .putBoolean("knowsCig", true).putBoolean("hasObdarix", true).apply();
        return id;
    }

    /**
     * Acts on the server stand-in as another member's app would: a form POST (name, value, ...)
     * with that member's token (addAccount's "id:token"). Returns the answer's body.
     */
    public static String post(String token, String path, String... form) throws java.io.IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(java.net.URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("X-Token", token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Another member on the server: {id, token}. */
    public static String[] member(String name) {
        return server.getStore().addAccount(name.toLowerCase() + "@example.com", "secret1", name, "FR").split(":");
    }

    /** Puffs of 5 s at 20 mg/ml (0.117 mg each) at 9:00 today, on the server as synced. */
    public static void serverPuffs(String email, int count) {
        long nine = new org.joda.time.LocalDate().toDateTimeAtStartOfDay().plusHours(9).getMillis() / 1000;
        for (int i = 0; i < count; i++) {
            Store.Puff puff = new Store.Puff();
            puff.time = nine + i;
            puff.durationMs = 5000;
            puff.level = 20;
            server.getStore().getAccount(email).puffs.add(puff);
        }
    }

    /** A puff of 5 s at 20 mg/ml from device AA:BB, stored as the download stores it; NaN: no place. */
    public static void devicePuff(long user, long time, double latitude, double longitude) {
        ContentValues v = new ContentValues();
        v.put("user_id", user);
        v.put("mac", "AA:BB");
        v.put("timestamp", time);
        v.put("duration_ms", 5000);
        v.put("nicotine", 20);
        v.put("impedance", 1500);
        if (!Double.isNaN(latitude)) {
            v.put("latitude", latitude);
            v.put("longitude", longitude);
        }
        CigsDatabase.getInstance(ObdarixApp.getInstance()).getWritableDatabase().insert("puffs", null, v);
    }

    /** Device AA:BB paired with this phone on the server, then the upload a download starts. */
    public static void syncPuffs() {
        ObdarixApp app = ObdarixApp.getInstance();
        ObdarixApi.getService().postDevice(app.getDeviceInfoProvider().getTerminalAddress(),
                app.getDeviceInfoProvider().getAndroidId(), "34", "Stick", "1.0", "AA:BB", 20, 0, 0, false, 0, "0", 0);
        PuffSyncJob.startSync();
    }

    /** Whether the signed-in user's feed on the server holds an event of this template. */
    public static boolean serverHasEvent(String template) {
        for (com.obdarix.app.home.Event event : ObdarixApi.getService().getEvents(50, 0, null, false, false)) {
            if (template.equals(event.getTemplate())) {
                return true;
            }
        }
        return false;
    }

    /** A Google account on the phone with its auth token, offered by the account picker. */
    public static void googleAccount(String email, String token) {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account(email, "com.google");
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, "oauth2:https://www.googleapis.com/auth/plus.login email", token);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.google.android.gms";
        picker.activityInfo.name = "AccountPicker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(AccountPicker.newChooseAccountIntent(
                null, null, new String[]{"com.google"}, false, null, null, null, null), picker);
    }

    /**
     * A camera app on the phone, which writes its photo to the output the caller gives, and the
     * media provider through which Android hands the camera that output (a file) as a content uri.
     */
    public static void camera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
    }

    /**
     * The phone's media provider, as far as the camera needs it: a scanned file gets a content uri
     * that the resolver opens for writing into that file (Robolectric's resolver takes the stream
     * from the host: file descriptors from a provider do not close on this JVM).
     */
    public static class MediaFiles extends Provider {
        private int files;

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), ++files);
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(uri, () -> {
                try {
                    return new java.io.FileOutputStream(path);
                } catch (java.io.FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }
    }

    /** A content provider of the phone's that answers only what its subclass overrides. */
    public abstract static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The network comes or goes, with Android's broadcast. */
    public static void setOnline(boolean online) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /**
     * Starts the launcher activity of the manifest and returns the first screen it opens (what
     * earlier screens started, such as the Bluetooth prompt, is dropped).
     */
    public static Activity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        return follow(start(main));
    }

    /** Starts the app and picks this item of the navigation drawer. */
    public static DrawerActivity open(int item) {
        DrawerActivity drawer = (DrawerActivity) launch();
        select(drawer, item);
        return drawer;
    }

    public static void select(Activity drawer, int item) {
        ((NavigationView) drawer.findViewById(R.id.nav_drawer)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** The drawer section on screen. */
    public static String section(Activity drawer) {
        return drawer.getFragmentManager().findFragmentById(R.id.content_frame).getClass().getSimpleName();
    }

    /** The page of this type inside the drawer section on screen (a tab of history or benefits). */
    public static <T extends Fragment> T page(Activity drawer, Class<T> type) {
        Fragment section = drawer.getFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment f : section.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits until the activity starts another of the app's screens (system requests such as the
     * Bluetooth prompt are passed over), then starts that one and returns it.
     */
    public static Activity follow(Activity from) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return start(next[0]);
    }

    /** Like follow, for the screen of the given class (skips other starts, e.g. the Bluetooth prompt). */
    public static Activity follow(Activity from, Class<? extends Activity> type) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(type.getName()));
        return start(next[0]);
    }

    /** Runs the main looper and waits (background threads and jobs run for real) until done. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    /** Whether the app's job queue has no job waiting or running. */
    public static boolean jobsDone() {
        try {
            com.path.android.jobqueue.JobManager jobs = ObdarixApp.getInstance().getJobManager();
            return jobs.count() == 0 && ((java.util.Map<?, ?>) field(field(jobs, "jobConsumerExecutor"), "runningJobHolders")).isEmpty();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the given time pass on the main looper in frames, calling computeScroll on every view
     * as drawing would (Robolectric draws nothing), so flings, scrolls and drawers settle.
     */
    public static void frames(Activity activity, int millis) {
        for (int t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            computeScroll(activity.getWindow().getDecorView());
        }
    }

    private static void computeScroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                computeScroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The texts the screen shows, one per line. */
    public static String screenText(Activity activity) {
        return screenText(activity.getWindow().getDecorView());
    }

    /** The texts shown under the view (a dialog's window, say), one per line. */
    public static String screenText(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    /** The visible text view under root that shows exactly this text, or null. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the visible view under root that shows this text. */
    public static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        view.performClick();
        idle();
    }

    /** Taps the row of the preference with this key in the settings list on screen. */
    public static void clickPreference(Activity activity, String key) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no " + key);
    }

    /** The first view of the type in the tree. */
    public static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @After
    public void tearDown() {
        stopServer();
    }

    @Test
    public void start() throws Exception {
        startServer();
        Activity first = launch();
        System.out.println("First screen: " + first.getClass().getSimpleName() + "\n" + screenText(first));
    }
}
