/*
 * Shows the privacy policy page in a WebView on a screen with a back-button title bar. onCreate
 * builds the page address from the current locale, the app version code and today's date, adds an
 * optional anchor from the launching intent, and loads it. A WebViewClient uses the
 * SwipeRefreshLayout as a loading spinner and closes the screen with a toast when the main page
 * fails to load. The layout's own pull gesture is turned off, and onDestroy releases the WebView.
 */
package com.alsato.boost.main.ui.activity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.LocaleUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 隐私政策
 */
public class PrivacyPolicyActivity extends BaseActivity {
    private static final ThinkLog LOG = ThinkLog.getLogger(PrivacyPolicyActivity.class);

    private WebView webView;
    /**
     * Serves only as a loading indicator: the WebViewClient starts and stops it, and its swipe
     * gesture is disabled at the end of onCreate.
     */
    SwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cr);

        TitleBar titleBar = findViewById(R.id.w7);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.uw).showBackButton(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        }).apply();

        webView = findViewById(R.id.a5f);

        //组装隐私政策URL参数
        Locale locale = LocaleUtils.getLocale();
        // Both parts are lowercased with the locale's own rules, e.g. a locale of en_US gives
        // lan=en and rg=us; a locale with no country gives an empty rg.
        String language = locale.getLanguage().toLowerCase(locale);
        String country = locale.getCountry().toLowerCase(locale);
        int version = CountryCodeProvider.getAppVersionCode();
        // Formatted with the locale as yyyyMMdd, so dt is eight digits for the current day.
        String dateText = new SimpleDateFormat("yyyyMMdd", locale).format(new Date());
        String appName = "SampleApp".toLowerCase();
        // The five placeholders take, in order, the app name, language, region, version code and
        // date; display_mode is fixed.
        String url = String.format("https://privacy.example/%s/privacy_policy?lan=%s&rg=%s&appv=%s&dt=%s&display_mode=embeddedview", appName, language, country, version, dateText);

        //定位到隐私政策的指定fragment
        String fragmentAnchor = getIntent().getStringExtra("anchor");
        // A null or empty "anchor" extra leaves the URL as built; otherwise it becomes the
        // fragment, e.g. anchor "data" ends the URL with #data.
        if (!TextUtils.isEmpty(fragmentAnchor)) {
            url = url + "#" + fragmentAnchor;
        }
        LOG.detail("URL: " + url);

        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);

        WebSettings settings = webView.getSettings();
        // With a wide viewport and overview mode off, the page's own viewport settings set its
        // width and it is not zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onPageFinished(WebView view, String str) {
                // Each page start turns the spinner on and each finish turns it off, so it shows
                // exactly while a page loads.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                refreshLayout.setRefreshing(true);
            }

            @Override // android.webkit.WebViewClient
            public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A load error on the main page shows a toast and closes the screen instead of
                // leaving a blank page.
                if (!request.isForMainFrame()) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                Toast.makeText(PrivacyPolicyActivity.this, getString(R.string.rp), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.ud);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
            }
        });
        refreshLayout.setColorSchemeResources(R.color.is, R.color.it, R.color.iu, R.color.iv);
        // Disabling the layout blocks the user's pull gesture, which is why the empty onRefresh
        // listener is enough; setRefreshing from the WebViewClient still shows the spinner.
        refreshLayout.setEnabled(false);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // The range is LOLLIPOP through N_MR1 inclusive; on all other versions the base class
        // receives the configuration as usual.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            // Override configuration is skipped on API 21 to 25
            return;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed and the field cleared before super.onDestroy, so the activity
        // holds no reference to a destroyed view.
        this.webView.destroy();
        this.webView = null;
        super.onDestroy();
    }
}
