// Stand-in for OneSignal (the push service, not served here): it only keeps the user id that push
// messages would be addressed to.
package com.onesignal;

import android.util.Log;

public class OneSignal {
    private static String externalUserId;

    public static synchronized void setExternalUserId(String id) {
        externalUserId = id;
        Log.d("OneSignal", "external user id " + externalUserId);
    }
}
