package com.alsato.boost.securebrowser;

import static com.alsato.boost.prime.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.prime.R;
import com.alsato.boost.prime.TestSupport;
import com.alsato.boost.securebrowser.core.BookmarkManager;
import com.alsato.boost.securebrowser.database.BrowserHistoryDao;
import com.alsato.boost.securebrowser.database.SecureBrowserDatabase;
import com.alsato.boost.securebrowser.model.WebUrl;
import com.alsato.boost.securebrowser.service.ClearWebBrowserHistoriesService;
import com.alsato.boost.securebrowser.ui.activity.WebBrowserActivity;
import com.alsato.boost.securebrowser.ui.activity.WebBrowserBookmarkActivity;
import com.alsato.boost.securebrowser.ui.activity.WebBrowserEditUrlActivity;
import com.alsato.boost.securebrowser.ui.contract.BookmarkContract;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;


/**
 * The secure browser job: the browser opens the page it is given or typed in its address bar, and
 * a bookmark added on the bookmark screen is stored and listed, and its fav icon fetched once;
 * history past its limits is trimmed.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureBrowserJobTest {

    /**
     * The databases keep the first test's context, and with it that test's files; JobIntentService
     * keeps each service's enqueuer, and with it the first test's JobScheduler.
     */
    @Before
    public void resetSingletons() throws Exception {
        TestSupport.resetSingletons(SecureBrowserDatabase.class, BookmarkManager.class);
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    @Test
    public void opensPageAndKeepsBookmark() {
        Context context = ApplicationProvider.getApplicationContext();
        // No network, so no favicon is fetched.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Intent intent = new Intent(context, WebBrowserActivity.class).putExtra("url", "example.org/page");
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
        WebView webView = browser.findViewById(R.id.browser_web_view);
        assertEquals("http://example.org/page", shadowOf(webView).getLastLoadedUrl());

        WebBrowserBookmarkActivity bookmarks = Robolectric.buildActivity(WebBrowserBookmarkActivity.class).setup().get();
        ((BookmarkContract.Presenter) bookmarks.presenterHolder.getPresenter()).addBookmark("Example", "http://example.org/page");
        RecyclerView list = bookmarks.findViewById(R.id.rv);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertNotNull(BookmarkManager.getInstance(context).findBookmark("http://example.org/page"));
    }

    @Test
    public void addressBarLoadsHostWithPortAndKeyword() {
        Context context = ApplicationProvider.getApplicationContext();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
        WebView webView = browser.findViewById(R.id.browser_web_view);
        // Each load then runs the WebView's callbacks as a page that loads.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        BrowserHistoryDao history = new BrowserHistoryDao(context);

        loadsAndStores(browser, history, "127.0.0.1:8080/page", "http://127.0.0.1:8080/page");
        // A dotless host counts as a host only with a port.
        typeInAddressBar(browser, "localhost:8080");
        assertEquals("http://localhost:8080", shadowOf(webView).getLastLoadedUrl());

        loadsAndStores(browser, history, "cheap flights paris", "https://www.google.com/search?q=cheap%20flights%20paris");
    }

    /** Typed text loads as the expected URL, which history keeps and the bookmark button stores. */
    private static void loadsAndStores(WebBrowserActivity browser, BrowserHistoryDao history, String typed, String url) {
        WebView webView = browser.findViewById(R.id.browser_web_view);
        typeInAddressBar(browser, typed);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        waitFor(() -> history.existsByUrl(url));
        browser.findViewById(R.id.i8).performClick();
        waitFor(() -> BookmarkManager.getInstance(browser.getApplicationContext()).findBookmark(url) != null);
    }

    @Test
    public void browserStartTrimsHistoryPastItsLimits() {
        Context context = ApplicationProvider.getApplicationContext();
        SQLiteDatabase db = new BrowserHistoryDao(context).database.getWritableDatabase();
        long now = System.currentTimeMillis();
        visit(db, "http://old.example.org/", now - 61L * 24 * 3600 * 1000);
        db.beginTransaction();
        for (int i = 0; i <= 2000; i++) {
            visit(db, "http://example.org/" + i, now - i * 1000L);
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        Robolectric.buildActivity(WebBrowserActivity.class).setup();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(ClearWebBrowserHistoriesService.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());
        // JobScheduler runs the enqueued work, which carries no extras.
        Robolectric.buildService(ClearWebBrowserHistoriesService.class).create().get().onHandleWork(new Intent());

        assertEquals(2000, DatabaseUtils.queryNumEntries(db, "browser_history"));
        BrowserHistoryDao history = new BrowserHistoryDao(context);
        assertFalse(history.existsByUrl("http://old.example.org/"));
        assertFalse(history.existsByUrl("http://example.org/2000"));
        assertTrue(history.existsByUrl("http://example.org/1999"));
    }

    @Test
    public void bookmarkScreenFetchesFavIconsOnceWhenOneFails() throws IOException {
        Context context = ApplicationProvider.getApplicationContext();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        try {
            BookmarkManager bookmarks = BookmarkManager.getInstance(context);
            bookmarks.addBookmark(bookmark(server.url("/page").toString()), null);
            // Typed on the bookmark screen without a scheme, its fav icon URL is malformed.
            bookmarks.addBookmark(bookmark("127.0.0.1:8080/page"), null);

            Robolectric.buildActivity(WebBrowserBookmarkActivity.class).setup();
            waitFor(() -> server.getRequestCount() > 0);
            long end = System.currentTimeMillis() + 1500;
            waitFor(() -> System.currentTimeMillis() > end);
            assertEquals(1, server.getRequestCount());
        } finally {
            server.shutdown();
        }
    }

    private static WebUrl bookmark(String url) {
        WebUrl webUrl = new WebUrl();
        webUrl.title = url;
        webUrl.url = url;
        return webUrl;
    }

    /** Taps the address bar, types the text and presses go, as WebBrowserEditUrlActivity hands it back. */
    private static void typeInAddressBar(WebBrowserActivity browser, String text) {
        browser.findViewById(R.id.rm).performClick();
        ShadowActivity.IntentForResult request = shadowOf(browser).getNextStartedActivityForResult();
        WebBrowserEditUrlActivity edit = Robolectric.buildActivity(WebBrowserEditUrlActivity.class, request.intent).setup().get();
        ((EditText) edit.findViewById(R.id.fs)).setText(text);
        edit.findViewById(R.id.ia).performClick();
        assertTrue(edit.isFinishing());
        shadowOf(browser).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    private static void visit(SQLiteDatabase db, String url, long time) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("host", Uri.parse(url).getHost());
        values.put("last_visit_time_utc", time);
        db.insert("browser_history", null, values);
    }
}
