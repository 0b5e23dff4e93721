package com.alsato.boost.securebrowser;

import static com.alsato.boost.prime.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.prime.R;
import com.alsato.boost.securebrowser.core.BookmarkManager;
import com.alsato.boost.securebrowser.ui.activity.WebBrowserActivity;
import com.alsato.boost.securebrowser.ui.activity.WebBrowserBookmarkActivity;
import com.alsato.boost.securebrowser.ui.contract.BookmarkContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * The secure browser job: the browser opens the page it is given, and a bookmark added on the
 * bookmark screen is stored and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureBrowserJobTest {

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
}
