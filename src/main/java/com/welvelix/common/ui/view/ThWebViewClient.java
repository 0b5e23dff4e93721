package com.welvelix.common.ui.view;

import android.webkit.WebViewClient;

/**
 * The WebViewClient the framework's web views are given; screens override the callbacks they
 * follow.
 */
public class ThWebViewClient extends WebViewClient {
}
