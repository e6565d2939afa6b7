// Stand-in for SafeDK (ad monitoring, not served here): an input stream that SafeDK follows while
// its HTTP connection is open; reads pass straight through.
package com.safedk.android.internal;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class f extends FilterInputStream {
    private HttpURLConnection connection;

    public f(InputStream in) {
        super(in);
    }

    /** The connection this stream is read from. */
    public synchronized void a(HttpURLConnection connection) {
        this.connection = connection;
    }

    /** The connection is gone: the stream stops being followed. */
    public synchronized void a() {
        connection = null;
    }
}
