/*
 * Wraps the AdGate SDK's WebView page loads and okhttp3 calls so that each one is reported to
 * SafeDK tracking before the original operation runs. For okhttp3, a RequestInfo is carried across
 * three hooks in a fixed order. enqueue stores it in NetworkBridge.b under the request's identity
 * hash. Response.body() moves it from the response's hash to the body's hash.
 * ResponseBody.source() then finds it by the body's hash and hands the stream to
 * CreativeInfoManager. Tracking errors in the okhttp3 hooks are caught and logged, so the wrapped
 * call still runs.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.i;
import com.safedk.android.utils.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

public class AdGateNetworkBridge {
    /**
     * The URL is reported through NetworkBridge.logWebviewLoadURLRequest and i.a under the AdGate
     * package name before the page is loaded. Neither call is inside a try, so an exception from
     * either propagates and loadUrl is not reached.
     */
    public static void webviewLoadUrl(WebView webView, String url) {
        Logger.d("AdGateNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdGateNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");
        Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " + url);
        NetworkBridge.logWebviewLoadURLRequest("com.adgatemedia.sdk", webView, url);
        i.a("com.adgatemedia.sdk", webView, url);
        webView.loadUrl(url);
    }

    public static void okhttp3CallEnqueue(final Call call, final Callback callback) {
        Logger.d("AdGateNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdGateNetworkBridge;->okhttp3CallEnqueue(Lokhttp3/Call;Lokhttp3/Callback;)V");
        try {
            Request req = call.request();
            int reqId = System.identityHashCode(req);
            String url = req.url().toString();
            // An existing entry for the same Request object is updated with the URL; otherwise a
            // new one is created. The put that follows leaves one entry per request identity
            // either way.
            NetworkBridge.RequestInfo reqInfo = NetworkBridge.b.get(reqId);
            if (reqInfo == null) {
                reqInfo = new NetworkBridge.RequestInfo("com.adgatemedia.sdk", url);
            } else {
                reqInfo.a(url);
            }
            NetworkBridge.b.put(reqId, reqInfo);
            Logger.d("SafeDKNetwork", "retrofitokhttp3Call_enqueue request id:" + reqId + ", RequestInfo:" + reqInfo);
        } catch (Throwable e) {
            Logger.d("SafeDKNetwork", "retrofit|okhttp3.Call enqueue error " + e.getMessage());
        }
        // Runs after the bookkeeping, so the entry is in place before okhttp can dispatch the
        // call. It also runs if the bookkeeping threw.
        call.enqueue(callback);
    }

    public static ResponseBody okhttp3Response_body(final Response response) {
        Logger.d("AdGateNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdGateNetworkBridge;->okhttp3Response_body(Lokhttp3/Response;)Lokhttp3/ResponseBody;");
        // Read before the try, so the body is still returned when tracking fails.
        ResponseBody responseBody = response.body();
        try {
            int responseId = System.identityHashCode(response);
            // Uses remove rather than get, so the entry moves off the response's key and is
            // re-added under the body's key. The source hook below looks it up there.
            NetworkBridge.RequestInfo retroReq = NetworkBridge.b.remove(responseId);

            Logger.d("SafeDKNetwork", "retrofitokhttp3Response_body response id " + responseId + ", info " + retroReq);

            if (retroReq != null) {
                int bodyId = System.identityHashCode(responseBody);
                NetworkBridge.b.put(bodyId, retroReq);
                Logger.d("SafeDKNetwork", "retrofitokhttp3Response_body, removing response Id:" + responseId + ", adding  responseBodyId:" + bodyId + ", RequestInfo:" + retroReq);
            }
        } catch (Throwable e) {
            Logger.d("SafeDKNetwork", "retrofitokhttp3Response_body error " + e.getMessage());
        }

        return responseBody;
    }

    public static BufferedSource retrofitExceptionCatchingRequestBody_source(ResponseBody body) {
        Logger.d("AdGateNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdGateNetworkBridge;->retrofitExceptionCatchingRequestBody_source(Lokhttp3/ResponseBody;)Lokio/BufferedSource;");
        // The original source is the result whenever no entry matches or the tracking step throws.
        BufferedSource retSource = body.source();
        try {
            int responseBodyId = System.identityHashCode(body);

            Logger.d("SafeDKNetwork", "retrofit|retrofitExceptionCatchingRequestBody_source bodyId " + responseBodyId + " retroReq " + NetworkBridge.b);
            // This is a get, not a remove, so the entry stays in NetworkBridge.b after the stream
            // is handed over.
            NetworkBridge.RequestInfo reqInfo = NetworkBridge.b.get(responseBodyId);
            if (reqInfo != null) {
                // The entry's a() and b() values and the body id go to CreativeInfoManager.a, and
                // the source it returns replaces the original.
                retSource = CreativeInfoManager.a(reqInfo.a(), reqInfo.b(), retSource, responseBodyId);
                Logger.d("SafeDKNetwork", "retrofit|retrofitExceptionCatchingRequestBody_source found responseBodyId:" + responseBodyId + ", RequestInfo:" + reqInfo + ", returning Source: " + retSource);
            }
        } catch (Throwable e) {
            Logger.d("SafeDKNetwork", "retrofit|retrofitExceptionCatchingRequestBody_source error " + e.getMessage());
        }
        return retSource;
    }
}
