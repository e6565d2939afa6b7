// Stand-in for Firebase Dynamic Links (not served here).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();

    Uri getPreviewLink();

    /** How the short link's path is chosen; here it is always a hash of the long link. */
    final class Suffix {
        public static final int SHORT = 2;

        private Suffix() {
        }
    }
}
