// Stand-in for SafeDK (ad monitoring, not served here): the bookkeeping that the network bridges
// share. a: the followed stream of each open HTTP connection. b: the request info of each OkHttp
// request, response or body, by its identity hash.
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.internal.f;
import com.safedk.android.utils.Logger;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkBridge {
    public static final Map<HttpURLConnection, f> a = new ConcurrentHashMap<>();
    public static final Map<Integer, RequestInfo> b = new ConcurrentHashMap<>();

    public static void logWebviewLoadURLRequest(String sdk, WebView webView, String url) {
        Logger.d("SafeDKNetwork", sdk + " webview request " + url);
    }

    /** Which SDK made a request, and to which URL. */
    public static class RequestInfo {
        private final String sdk;
        private String url;

        public RequestInfo(String sdk, String url) {
            this.sdk = sdk;
            this.url = url;
        }

        public synchronized void a(String url) {
            this.url = url;
        }

        public String a() {
            return sdk;
        }

        public synchronized String b() {
            return url;
        }

        @Override
        public synchronized String toString() {
            return "RequestInfo{" + sdk + ", " + url + "}";
        }
    }
}
