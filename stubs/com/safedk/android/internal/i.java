// Stand-in for SafeDK (ad monitoring, not served here): notes the pages ad SDKs load in web views.
package com.safedk.android.internal;

import android.webkit.WebView;

import com.safedk.android.utils.Logger;

public class i {
    public static void a(String sdk, WebView webView, String url) {
        Logger.d("SafeDKWebView", sdk + " loads " + url + " in " + webView);
    }
}
