/*
 * Wraps the OfferToro SDK's URLConnection and WebView calls so each reports to
 * CreativeInfoManager, NetworkBridge or i under the OfferToro package name and then carries out
 * the original operation. An HttpURLConnection whose input stream comes back as an f is kept in
 * NetworkBridge.a from the input-stream hook until httpUrlConnectionDisconnect removes it, calls
 * f.a() and disconnects. Only the disconnect hook catches tracking failures; in the other hooks,
 * exceptions reach the caller.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.f;
import com.safedk.android.internal.i;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class OfferToroNetworkBridge {
    public static InputStream urlConnectionGetInputStream(URLConnection urlConnection) throws IOException {
        Logger.d("OfferToroNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/OfferToroNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");

        String urlString = urlConnection.getURL().toString();

        Logger.d("SafeDKNetwork", "urlConnectionGetInputStream: " + urlString);

        // Reading headers first means, for an HttpURLConnection, the connection is made and the
        // response headers are read before the stream is requested.
        Map<String, List<String>> headers = urlConnection.getHeaderFields();

        InputStream origInputStream = urlConnection.getInputStream();

        InputStream retInputStream = CreativeInfoManager.a("com.offertoro.sdk", urlString, origInputStream, headers);

        // Only an HttpURLConnection paired with an f is stored, because the map and f.a need both
        // types.
        if((urlConnection instanceof HttpURLConnection) && (retInputStream instanceof f)) {

            Logger.d("SafeDKNetwork", "following HttpURLConnection:" + urlConnection + " and stream: " + retInputStream);

            f safeInputStream = (f)retInputStream;
            HttpURLConnection httpUrlCon = (HttpURLConnection) urlConnection;
            // This entry stays in the map until the disconnect hook below removes it.
            NetworkBridge.a.put(httpUrlCon, safeInputStream);
            safeInputStream.a(httpUrlCon);
        }

        return retInputStream;

    }

    public static OutputStream urlConnectionGetOutputStream(URLConnection urlConnection) throws IOException {
        Logger.d("OfferToroNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/OfferToroNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");
        OutputStream ous = urlConnection.getOutputStream();
        String url = urlConnection.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetOutputStream url=" + url);
        return CreativeInfoManager.a("com.offertoro.sdk", url, ous);
    }

    public static int httpUrlConnectionGetResponseCode(HttpURLConnection httpURLConnection) throws IOException {
        Logger.d("OfferToroNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/OfferToroNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");
        int res = httpURLConnection.getResponseCode();
        // Only 2xx responses are reported, so 201 passes and 302 does not. The return value of
        // CreativeInfoManager.a is ignored here.
        if (res >= 200 && res < 300) {
            String url = httpURLConnection.getURL().toString();
            Logger.d("SafeDKNetwork", "httpUrlConnectionGetResponseCode url=" + url);
            InputStream origInputStream = httpURLConnection.getInputStream();
            Map<String, List<String>> headers = httpURLConnection.getHeaderFields();
            CreativeInfoManager.a("com.offertoro.sdk", url, origInputStream, headers);
        }
        return res;
    }

    public static void httpUrlConnectionDisconnect(HttpURLConnection httpURLConnection) {
        Logger.d("OfferToroNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/OfferToroNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");

        try {
            Logger.d("SafeDKNetwork", "httpUrlConnectionDisconnect");
            // remove both fetches and drops the entry, so a second disconnect of the same
            // connection finds nothing and skips f.a().
            f safeInputStream = NetworkBridge.a.remove(httpURLConnection);
            // Null when this connection never received an f from the input-stream hook.
            if(safeInputStream != null) {
                safeInputStream.a();
            }
        } catch(Throwable e) {
        }
        // The catch above swallows any Throwable without logging, so the real disconnect still
        // runs after a tracking failure.
        httpURLConnection.disconnect();
    }

    public static void webviewLoadUrl(WebView webView, String url) {
        Logger.d("OfferToroNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/OfferToroNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");
        Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " + url);
        // Both reporting calls run before loadUrl and are not guarded, so an exception in either
        // one stops the page load.
        NetworkBridge.logWebviewLoadURLRequest("com.offertoro.sdk", webView, url);
        i.a("com.offertoro.sdk", webView, url);
        webView.loadUrl(url);
    }

}
