// Stand-in for Firebase Dynamic Links (not served here): short links are made and resolved in this
// process; a link opens the app with its deep link (the long link's "link" parameter).
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();
    private final Map<String, Uri> longLinks = new HashMap<>();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    /** The deep link that opened the app: null without a link, a failure for an unknown short one. */
    public synchronized Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri opened = intent == null ? null : intent.getData();
        if (opened == null) {
            return Tasks.forResult(null);
        }
        Uri longLink = opened.getQueryParameter("link") != null ? opened : longLinks.get(opened.toString());
        if (longLink == null) {
            return Tasks.forException(new IllegalArgumentException("Unknown dynamic link " + opened));
        }
        return Tasks.forResult(new PendingDynamicLinkData(Uri.parse(longLink.getQueryParameter("link"))));
    }

    /** A short link on the long link's own domain, named by a hash of the long link. */
    synchronized Task<ShortDynamicLink> shorten(Uri longLink) {
        if (longLink == null || longLink.getQueryParameter("link") == null) {
            return Tasks.forException(new IllegalArgumentException("A long link needs a link parameter"));
        }
        String suffix = Integer.toString(longLink.toString().hashCode() & 0x7fffffff, 36);
        Uri shortLink = new Uri.Builder().scheme(longLink.getScheme()).authority(longLink.getAuthority()).appendPath(suffix).build();
        longLinks.put(shortLink.toString(), longLink);
        Uri previewLink = shortLink.buildUpon().appendQueryParameter("d", "1").build();
        return Tasks.forResult(new ShortDynamicLink() {
            @Override
            public Uri getShortLink() {
                return shortLink;
            }

            @Override
            public Uri getPreviewLink() {
                return previewLink;
            }
        });
    }
}
