package com.welvelix.common.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.R;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.view.ThWebView;
import com.welvelix.common.ui.view.ThWebViewClient;
import com.welvelix.common.util.AndroidUtils;

public class MarketUrlRedirectActivity extends BaseTabActivity {

    private static final ThinkLog LOG = ThinkLog.forTag(ThinkLog.decodeName("2A0E1D0F3A132315033D013B0E04020C1B253C131F11061B1D"));

    private static final String EXTRA_APP_NAME = "AppName";

    private static final String ORIGINAL_URL_PARAM = "OriginalUrl";

    /**
     * When the extra is absent it defaults to true, so the store app is preferred for market
     * links.
     */
    private static final String JUMP_TO_PLAY_STORE_FIRST_PARAM = "JumpPlayStoreDefault";

    private static final String TAG = "UrlRedirectingDialogFragment";

    /**
     * Created while the activity is being built, so the posted fallback runs on that thread's
     * looper.
     */
    private Handler handler = new Handler();

    /**
     * At most one fallback is scheduled at a time; it is replaced in onPageStarted and removed on
     * error and in finish.
     */
    private Runnable pendingRedirect;
    private WebView webView;

    private boolean jumpToPlayStoreByDefault;
    private String originalUrl;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getTabDescriptor is not overridden, so the base class builds no tabs and only applies
        // the orientation rule.
        super.onCreate(savedInstanceState);

        webView = new ThWebView(this);
        // The page is never shown; the redirects run out of sight while the dialog is up.
        webView.setVisibility(View.GONE);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.setWebViewClient(webViewClient);

        Intent intent = getIntent();
        originalUrl = intent.getStringExtra(ORIGINAL_URL_PARAM);
        webView.loadUrl(originalUrl);

        String appName = intent.getStringExtra(EXTRA_APP_NAME);

        // Read after loading has started, but the page callbacks run later on the main thread and
        // so see the value.
        jumpToPlayStoreByDefault = intent.getBooleanExtra(JUMP_TO_PLAY_STORE_FIRST_PARAM, true);

        // Shown at once; when it is dismissed it calls finishHostActivity.
        UrlRedirectingDialogFragment.newInstance(appName).showWithTag(this, TAG);

    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // For API 21 through 25 the method returns before super, so no override configuration is
        // applied on those releases.
        if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT <= 25) {
            // Override configuration is skipped for 21 <= Android SDK <= 25.
            return;
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void onDestroy() {
        // The view is destroyed before super.onDestroy and the field is cleared, so nothing may
        // use webView afterwards.
        webView.destroy();
        webView = null;

        super.onDestroy();
    }

    @Override
    public void finish() {
        // Covers every exit path, including dialog dismissal, so a fallback cannot open a URL
        // after the activity has finished.
        if (pendingRedirect != null) {
            handler.removeCallbacks(pendingRedirect);
        }

        super.finish();
    }

    private WebViewClient webViewClient = new ThWebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LOG.trace("onPageStarted, url=" + url);
            // 取消之前的pendingRedirect
            if (pendingRedirect != null) {
                handler.removeCallbacks(pendingRedirect);
                pendingRedirect = null;
            }

            if (!TextUtils.isEmpty(url) &&
                    (url.startsWith("market://details") ||
                            url.startsWith("https://play.google.com") ||
                            url.startsWith("http://play.google.com"))) {
                // 检测到市场URL
                openMarketUrl(url);
                // Loading is stopped so the WebView follows no further redirects before finish.
                view.stopLoading();
                finish();
            } else {
                // 4秒后仍未跳转到市场，则直接打开该链接
                pendingRedirect = new Runnable() {
                    @Override
                    public void run() {
                        // The URL captured here belongs to this page start. Example: a redirects
                        // to b at 1 s and b to c at 2 s; the timers for a and b are cancelled, so
                        // c opens at 6 s unless a later page start intervenes.
                        openUrl(url);
                        finish();
                    }
                };
                handler.postDelayed(pendingRedirect, 4000);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LOG.debug("==> onReceivedError, url: " + failingUrl + ", description: " + description + ", errorCode: " + errorCode);
            // dealing with ERROR_UNKNOWN_URL_SCHEME error
            if (errorCode == -10 && failingUrl.startsWith("market://")) {
                return;
            }

            // The original link, not the failing one, is handed to an external viewer, so that
            // viewer walks the whole chain again.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(originalUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LOG.error("Exception when open url", e);
            }
            view.stopLoading();

            if (null != pendingRedirect) {
                handler.removeCallbacks(pendingRedirect);
            }

            finish();
        }
    };

    public static final class UrlRedirectingDialogFragment extends BaseDialogFragment {

        private View iconView;

        public static UrlRedirectingDialogFragment newInstance(String appName) {
            UrlRedirectingDialogFragment fragment = new UrlRedirectingDialogFragment();

            Bundle bundle = new Bundle();
            bundle.putString("appName", appName);
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            finishHostActivity();
        }

        @Override
        public final void onShowDialog() {
            super.onShowDialog();
            // The animation plays in reverse on each repeat and never stops, so the icon pulses
            // until onHideDialog clears it.
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.breath);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);
            iconView.startAnimation(animation);
        }

        @Override
        public final void onHideDialog() {
            // iconView is assigned in onCreateDialog, so this expects the dialog to have been
            // created first.
            iconView.clearAnimation();
            super.onHideDialog();
        }

        @Override
        public final Dialog onCreateDialog() {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_market_url_redirect, null);
            iconView = view.findViewById(R.id.iv_icon);

            String appName = getArguments().getString("appName");

            BaseDialogFragment.DialogBuilder builder = new BaseDialogFragment.DialogBuilder(getContext());
            if (!TextUtils.isEmpty(appName)) {
                builder.title = getArguments().getString("appName");
            } else {
                // INVISIBLE, unlike GONE, keeps the title's space, so the dialog layout keeps the
                // same height without a name.
                builder.titleVisibility = View.INVISIBLE;
            }
            builder.customView = view;

            return builder.create();
        }
    }

    /**
     * 直接打开市场链接
     *
     * @param url 市场链接
     */
    private void openMarketUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The intent is pinned to the Play Store package only when that app is installed and the
        // flag allows it. If the pinned launch fails, the package is cleared and any handler is
        // tried.
        if (AndroidUtils.isAppInstalled(this, "com.android.vending") && jumpToPlayStoreByDefault) {
            intent.setPackage("com.android.vending");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LOG.error("Exception when open url with Global", e);
                intent.setPackage(null);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    LOG.error("Exception when open url", ex);
                }
            }
        } else {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                LOG.error("Exception when open url", ex);
            }
        }
    }

    /**
     * 直接打开Url
     *
     * @param url 链接
     */
    private void openUrl(String url) {
        // Used by the 4-second fallback; when no app can view the URL the failure is logged and
        // the activity still finishes.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOG.error("Exception when open url", e);
        }
    }
}
