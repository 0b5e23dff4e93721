package com.alsato.boost.securebrowser.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.prime.R;
import com.alsato.boost.securebrowser.core.ShortcutHelper;
import com.alsato.boost.securebrowser.model.HistoryRecord;
import com.alsato.boost.securebrowser.service.ClearWebBrowserHistoriesService;
import com.alsato.boost.securebrowser.ui.adapter.CategoryListAdapter;
import com.alsato.boost.securebrowser.ui.contract.HistoryContract;
import com.alsato.boost.securebrowser.ui.presenter.WebBrowserPresenter;
import com.alsato.boost.securebrowser.ui.view.BrowserBottomBar;
import com.alsato.boost.securebrowser.ui.view.BrowserLocationBar;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;

import java.util.List;

/**
 * The secure browser: a home page with the built-in bookmarks, and a WebView that opens the url
 * given as extra "url", as VIEW data, or typed in WebBrowserEditUrlActivity. Visited pages go to
 * the history; the bookmark button saves the current page as a bookmark.
 */
@ProvidedBy(WebBrowserPresenter.class)
public class WebBrowserActivity extends BaseBrowserActivity<HistoryContract.Presenter> implements HistoryContract.View2 {
    private static final ThinkLog LOG = ThinkLog.getLogger(WebBrowserActivity.class);
    private static final int REQUEST_CODE_EDIT_URL = 5;

    private BrowserLocationBar locationBar;
    private BrowserBottomBar bottomBar;
    private WebView webView;
    private RecyclerView homePageView;
    private CategoryListAdapter categoryAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_browser);

        locationBar = findViewById(R.id.browser_location_bar);
        locationBar.setBrowserLocationBarListener(locationBarListener);
        bottomBar = findViewById(R.id.browser_bottom_bar);
        bottomBar.setBrowserBottomBarListener(bottomBarListener);

        homePageView = findViewById(R.id.browser_home_page);
        homePageView.setLayoutManager(new GridLayoutManager(this, 4));
        categoryAdapter = new CategoryListAdapter(this);
        categoryAdapter.listener = new CategoryListAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(HistoryRecord category) {
                loadUrl(category.url);
            }
        };
        homePageView.setAdapter(categoryAdapter);

        webView = findViewById(R.id.browser_web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                presenterHolder.getPresenter().updateHistory(url, mimeType);
                Toast.makeText(WebBrowserActivity.this, R.string.sb_download_started, Toast.LENGTH_SHORT).show();
            }
        });

        presenterHolder.getPresenter().onRefresh();
        // Trims the history to its last 60 days and newest 2000 rows.
        ClearWebBrowserHistoriesService.start(this, new Intent());

        String url = getUrlFromIntent(getIntent());
        if (url != null) {
            loadUrl(url);
        } else {
            showHomePage();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String url = getUrlFromIntent(intent);
        if (url != null) {
            loadUrl(url);
        }
    }

    private static String getUrlFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        String url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url) && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            url = intent.getData().toString();
        }
        return TextUtils.isEmpty(url) ? null : url;
    }

    /**
     * Opens the url in the WebView. Text without a scheme that the WebView loads gets "http://"
     * when it is a host, with or without a port and path (Uri reads "host:8080" as a scheme);
     * anything else is a keyword, searched on Google.
     */
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url) || TextUtils.getTrimmedLength(url) == 0) {
            return;
        }
        url = url.trim();
        if (!URLUtil.isValidUrl(url)) {
            url = Patterns.WEB_URL.matcher(url).matches() || url.matches("[\\w.-]+:\\d+([/?#].*)?")
                    ? "http://" + url : "https://www.google.com/search?q=" + Uri.encode(url);
        }
        LOG.detail("==> loadUrl: " + url);
        homePageView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        locationBar.setInHomePageMode(false);
        bottomBar.setInHomePageMode(false);
        locationBar.setTitle(url);
        webView.loadUrl(url);
    }

    private void showHomePage() {
        webView.stopLoading();
        webView.setVisibility(View.GONE);
        homePageView.setVisibility(View.VISIBLE);
        locationBar.setInHomePageMode(true);
        bottomBar.setInHomePageMode(true);
    }

    private boolean isInHomePage() {
        return homePageView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onBackPressed() {
        if (!isInHomePage() && webView.canGoBack()) {
            webView.goBack();
        } else if (!isInHomePage()) {
            showHomePage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_EDIT_URL) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                loadUrl(data.getStringExtra("url"));
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        webView.stopLoading();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void hideLoading() {
        // Called when saving the current page as a bookmark has finished.
        Toast.makeText(this, R.string.sb_bookmark_added, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showHistory(List<HistoryRecord> history) {
        categoryAdapter.categories = history;
        categoryAdapter.notifyDataSetChanged();
    }

    private void updateNavigationButtons() {
        bottomBar.setBackwardButtonEnabled(webView.canGoBack());
        bottomBar.setForwardButtonEnabled(webView.canGoForward());
    }

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            locationBar.showStopButton();
            locationBar.setTitle(url);
            if (favicon != null) {
                locationBar.showFavIcon(favicon);
            } else {
                locationBar.showDefaultFavIcon();
            }
            updateNavigationButtons();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            locationBar.showRefreshButton();
            String title = view.getTitle();
            locationBar.setTitle(TextUtils.isEmpty(title) ? url : title);
            updateNavigationButtons();
            if (url != null && !"about:blank".equals(url)) {
                presenterHolder.getPresenter().addHistory(url, title);
            }
        }
    };

    private final WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            locationBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            locationBar.setTitle(title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            locationBar.showFavIcon(icon);
            String url = view.getUrl();
            if (url != null) {
                presenterHolder.getPresenter().saveFavIcon(url, icon);
                presenterHolder.getPresenter().updateFavIcon(url, icon);
            }
        }
    };

    private final BrowserLocationBar.BrowserLocationBarListener locationBarListener =
            new BrowserLocationBar.BrowserLocationBarListener() {
                @Override
                public void onButtonClicked(int button) {
                    switch (button) {
                        case 0:
                            finish();
                            break;
                        case 1:
                            webView.reload();
                            break;
                        case 2:
                            webView.stopLoading();
                            locationBar.showRefreshButton();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onUrlClicked() {
                    WebBrowserEditUrlActivity.start(WebBrowserActivity.this, isInHomePage() ? null : webView.getUrl());
                }
            };

    private final BrowserBottomBar.BrowserBottomBarListener bottomBarListener =
            new BrowserBottomBar.BrowserBottomBarListener() {
                @Override
                public void onButtonClick(int button) {
                    switch (button) {
                        case 1:
                            if (webView.canGoBack()) {
                                webView.goBack();
                            }
                            break;
                        case 2:
                            if (webView.canGoForward()) {
                                webView.goForward();
                            }
                            break;
                        case 3:
                            // Saves the page on screen as a bookmark.
                            if (!isInHomePage() && webView.getUrl() != null) {
                                presenterHolder.getPresenter().addHistoryWithIcon(webView.getUrl(),
                                        TextUtils.isEmpty(webView.getTitle()) ? webView.getUrl() : webView.getTitle(),
                                        webView.getFavicon());
                            }
                            break;
                        case 4:
                            startActivity(new Intent(WebBrowserActivity.this, WebBrowserBookmarkActivity.class));
                            break;
                        case 5:
                            showHomePage();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onHomeLongClick() {
                    ShortcutHelper.createShortcut(WebBrowserActivity.this);
                }
            };
}
