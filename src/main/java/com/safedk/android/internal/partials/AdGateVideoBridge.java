/*
 * Wraps MediaPlayer.start() for the AdGate SDK so the player is first reported to
 * CreativeInfoManager under that package name.
 */
package com.safedk.android.internal.partials;

import android.media.MediaPlayer;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

public class AdGateVideoBridge {

    public static void MediaPlayerStart(MediaPlayer mediaPlayer) throws IllegalStateException {
        Logger.d("AdGateVideo|SafeDK: Partial-Video> Lcom/safedk/android/internal/partials/AdGateVideoBridge;->MediaPlayerStart(Landroid/media/MediaPlayer;)V");
        try {
            Logger.d("VideoBridge", "MediaPlayerStart: " + mediaPlayer);

            CreativeInfoManager.a("com.adgatemedia.sdk", mediaPlayer);
        } catch (Exception e) {
            Logger.d("VideoBridge", "exception in MediaPlayerStart: " + e.getMessage());
        }
        // Only Exception is caught above, so start still runs after a reporting failure of that
        // kind. An IllegalStateException from start itself reaches the caller.
        mediaPlayer.start();
    }
}
