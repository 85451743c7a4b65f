/*
 * Drives the linked-apps screen against the test server account. open() starts LinkedAppsActivity
 * and waits until its list has loaded and is drawn. tapApp() clicks the row of the named app.
 * browse() loads the web view's last URL with its extra headers, follows redirects and reports the
 * final URL to the view's client. One test links and then unlinks an app through the page; the
 * other drags a row to reorder a category and checks both the server order and the list.
 */
package com.obdarix.app.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdarix.app.AppHost;
import com.obdarix.app.R;
import com.obdarix.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LinkedAppsTest {

    /**
     * Server-side account; the tests read and set its linked map and app order directly.
     */
    private Store.Account account;
    private LinkedAppsActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.signIn("ana@example.com");
        account = AppHost.server.getStore().getAccount("ana@example.com");
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    private void open() {
        activity = (LinkedAppsActivity) AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LinkedAppsActivity.class));
        // getApps stays null until the list arrives, and the Runner label shows that the rows have
        // been drawn.
        AppHost.waitFor(() -> activity.getApps() != null && AppHost.screenText(activity).contains("Runner"));
    }

    private void tapApp(String name) {
        ListView list = (ListView) activity.findViewById(R.id.apps_list);
        // The row index equals the index in getApps, which the click relies on.
        for (int i = 0; i < activity.getApps().size(); i++) {
            if (activity.getApps().get(i).getName().equals(name)) {
                shadowOf(list).performItemClick(i);
                AppHost.idle();
                return;
            }
        }
        // Fails with the app's name when it is not in the list.
        throw new AssertionError("no " + name);
    }

    /** The browser's part: loads the page with the app's headers, follows its redirects, reports the end. */
    private void browse(WebView web) throws Exception {
        ShadowWebView shadow = shadowOf(web);
        // HttpURLConnection follows redirects, so page.getURL() afterwards gives the final
        // address.
        HttpURLConnection page = (HttpURLConnection) new URL(shadow.getLastLoadedUrl()).openConnection();
        for (Map.Entry<String, String> header : shadow.getLastAdditionalHttpHeaders().entrySet()) {
            page.setRequestProperty(header.getKey(), header.getValue());
        }
        // Reading the whole body completes the request, so the server has handled the link before
        // the page is reported finished.
        page.getInputStream().readAllBytes();
        // Reporting the page as finished lets the activity hide the web view and refresh the list.
        shadow.getWebViewClient().onPageFinished(web, page.getURL().toString());
    }

    @Test
    public void linkThroughThePageThenUnlink() throws Exception {
        open();
        tapApp("Band");
        WebView web = (WebView) activity.findViewById(R.id.apps_web_view);
        assertEquals(View.VISIBLE, web.getVisibility());
        browse(web);
        assertEquals(View.GONE, web.getVisibility());
        assertTrue(account.linked.get("Band"));
        AppHost.waitFor(() -> activity.getApps().get(0).isLinked());

        tapApp("Band");
        // Tapping a linked app shows a Remove action as the second child of the first row.
        TextView remove = (TextView) ((android.view.ViewGroup) ((ListView) activity.findViewById(R.id.apps_list)).getChildAt(0)).getChildAt(1);
        assertEquals("Remove", remove.getText().toString());
        remove.performClick();
        AppHost.waitFor(() -> !account.linked.get("Band"));
        AppHost.waitFor(() -> !activity.getApps().get(0).isLinked());
    }

    private static void touch(RecyclerView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        AppHost.idle();
    }

    @Test
    public void dragReordersCategory() {
        for (String app : new String[]{"Band", "Clip", "Scale"}) {
            // Three linked apps give the category three rows to reorder.
            account.linked.put(app, true);
        }
        open();
        // Menu item 0 opens the Steps category.
        shadowOf(activity).clickMenuItem(0);
        AppHost.idle();
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        assertEquals("Steps", activity.getTitle().toString());
        View last = recycler.getChildAt(2);
        View handle = last.findViewById(R.id.apps_handle);
        // The drag point is the middle of the handle in recycler coordinates: row left plus handle
        // left plus half the handle width.
        float x = last.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        // Pressing the last row, moving to 5 px below the first row's top and releasing there
        // drags the third row to the first place.
        touch(recycler, MotionEvent.ACTION_DOWN, x, last.getTop() + last.getHeight() / 2f);
        touch(recycler, MotionEvent.ACTION_MOVE, x, recycler.getChildAt(0).getTop() + 5);
        touch(recycler, MotionEvent.ACTION_UP, x, recycler.getChildAt(0).getTop() + 5);
        // Runs one second of the main looper so the drop and its delayed work take place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Scale moves from third to first and the others shift down: Band, Clip, Scale becomes
        // Scale, Band, Clip.
        AppHost.waitFor(() -> List.of("Scale", "Band", "Clip").equals(account.appOrder.get("steps")));
        AppHost.waitFor(() -> ((TextView) recycler.getChildAt(0).findViewById(R.id.apps_label)).getText().toString().equals("Scale"));
    }
}
