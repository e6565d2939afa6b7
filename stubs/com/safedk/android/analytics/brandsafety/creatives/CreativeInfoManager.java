// Stand-in for SafeDK (ad monitoring, not served here): it logs what an ad SDK loads or plays and
// hands back the stream or source it is given; an input stream comes back wrapped in f, which
// reads straight through, so that the bridges can follow it while its connection is open.
package com.safedk.android.analytics.brandsafety.creatives;

import android.media.MediaPlayer;

import com.safedk.android.internal.f;
import com.safedk.android.utils.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import okio.BufferedSource;

public class CreativeInfoManager {
    public static BufferedSource a(String sdk, String url, BufferedSource source, int responseBodyId) {
        Logger.d("CreativeInfoManager", sdk + " response body " + responseBodyId + " from " + url);
        return source;
    }

    public static InputStream a(String sdk, String url, InputStream stream, Map<String, List<String>> headers) {
        Logger.d("CreativeInfoManager", sdk + " reads " + url + " " + headers.get("Content-Type"));
        return new f(stream);
    }

    public static OutputStream a(String sdk, String url, OutputStream stream) {
        Logger.d("CreativeInfoManager", sdk + " writes " + url);
        return stream;
    }

    /** Notes the video an ad SDK starts, by its length. */
    public static void a(String sdk, MediaPlayer mediaPlayer) {
        Logger.d("CreativeInfoManager", sdk + " plays a video of " + mediaPlayer.getDuration() + " ms");
    }
}
