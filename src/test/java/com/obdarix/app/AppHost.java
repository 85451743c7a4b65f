package com.obdarix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.server.ObdarixServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
            previousApp.getJobManager().stop();
            shutDown(previousApp, "background");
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
    }

    private static void shutDown(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        ((java.util.concurrent.ExecutorService) f.get(owner)).shutdownNow();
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

    /** Starts the launcher activity of the manifest and returns the first screen it opens. */
    public static Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        return follow(start(main));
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
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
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
