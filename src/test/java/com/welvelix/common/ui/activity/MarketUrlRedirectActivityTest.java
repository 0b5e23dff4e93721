package com.welvelix.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MarketUrlRedirectActivityTest {

    private static MarketUrlRedirectActivity launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketUrlRedirectActivity.class)
                .putExtra("OriginalUrl", "https://example.com/p")
                .putExtra("AppName", "Demo");
        MarketUrlRedirectActivity activity = Robolectric.buildActivity(MarketUrlRedirectActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static WebView webView(MarketUrlRedirectActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void followsRedirectsToTheStoreUnderTheRedirectingDialog() {
        MarketUrlRedirectActivity activity = launch();
        WebView webView = webView(activity);
        assertEquals("https://example.com/p", shadowOf(webView).getLastLoadedUrl());

        DialogFragment dialogFragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("UrlRedirectingDialogFragment");
        Dialog dialog = dialogFragment.getDialog();
        assertTrue(dialog.isShowing());
        assertTrue(showsText(dialog.getWindow().getDecorView(), "Demo"));

        // A tracking redirect opens nothing yet; the store page it leads to is handed to the store.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://track.example.com/r?id=1", null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "market://details?id=com.demo", null);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("market://details?id=com.demo"), opened.getData());
        assertTrue(activity.isFinishing());
        // The tracking page's fallback was cancelled, so nothing else opens later.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void opensTheLastPageWhenNoStoreUrlComesWithinFourSeconds() {
        MarketUrlRedirectActivity activity = launch();
        WebView webView = webView(activity);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://example.com/landing", null);

        ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://example.com/landing"), opened.getData());
        assertTrue(activity.isFinishing());
    }
}
