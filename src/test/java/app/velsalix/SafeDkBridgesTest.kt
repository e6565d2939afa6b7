/*
 * Tests that the SafeDK bridge methods ad SDK code calls still make the real call and keep their
 * bookkeeping. A MockWebServer serves three queued responses in the order the requests are made:
 * an OkHttp call enqueued through AdGateNetworkBridge, then a GET and a POST made through
 * OfferToroNetworkBridge on HttpURLConnection. The test then checks the server saw the three paths
 * in that order and the POST body. A WebView load through the bridge must still load the URL. The
 * video test checks that AdGateVideoBridge starts a prepared player, even one whose getDuration
 * throws.
 */
package app.velsalix

import android.media.MediaPlayer
import android.webkit.WebView
import com.safedk.android.internal.partials.AdGateNetworkBridge
import com.safedk.android.internal.partials.AdGateVideoBridge
import com.safedk.android.internal.partials.NetworkBridge
import com.safedk.android.internal.partials.OfferToroNetworkBridge
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.IOException
import java.net.HttpURLConnection
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/** The bridges that ad SDK code calls: each keeps SafeDK's bookkeeping and makes the original call. */
@RunWith(RobolectricTestRunner::class)
class SafeDkBridgesTest {
    /**
     * One server per test instance; stop() shuts it down after each test.
     */
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    @Test
    fun networkBridgesRecordTheirRequestsAndReturnTheConnectionsData() {
        // Responses are handed out in enqueue order, so creative-1 goes to /ad, creative-2 to
        // /video and the 204 to /event.
        server.enqueue(MockResponse().setBody("creative-1"))
        server.enqueue(MockResponse().setBody("creative-2"))
        server.enqueue(MockResponse().setResponseCode(204))

        val call = OkHttpClient().newCall(Request.Builder().url(server.url("/ad")).build())
        // Capacity 1 is enough: the callback delivers exactly one response.
        val responses = ArrayBlockingQueue<Response>(1)
        // The call is made asynchronously through the bridge; the callback only hands the response
        // to the test thread.
        AdGateNetworkBridge.okhttp3CallEnqueue(call, object : Callback {
            override fun onFailure(call: Call, e: IOException) {}
            override fun onResponse(call: Call, response: Response) { responses.add(response) }
        })
        // Right after enqueue, the bridge must already have recorded the request under its
        // identity hash, with the server URL.
        assertEquals(server.url("/ad").toString(), NetworkBridge.b[System.identityHashCode(call.request())]!!.b())
        // Waits up to 10 seconds; on a timeout poll returns null and `!!` fails the test.
        val response = responses.poll(10, TimeUnit.SECONDS)!!
        val info = NetworkBridge.RequestInfo("com.adgatemedia.sdk", server.url("/ad").toString())
        // Seeds an entry for the response so the body bridge has something to carry over.
        NetworkBridge.b[System.identityHashCode(response)] = info
        // The bridge must return the response's own body object and move the entry from the
        // response's identity hash to the body's.
        val body = AdGateNetworkBridge.okhttp3Response_body(response)
        assertSame(response.body, body)
        assertFalse(NetworkBridge.b.containsKey(System.identityHashCode(response)))
        assertSame(info, NetworkBridge.b[System.identityHashCode(body)])
        // Reading through the source bridge must yield the first queued body.
        assertEquals("creative-1", AdGateNetworkBridge.retrofitExceptionCatchingRequestBody_source(body!!).readUtf8())

        val connection = server.url("/video").toUrl().openConnection() as HttpURLConnection
        // getResponseCode through the bridge performs the GET and returns the real status.
        assertEquals(200, OfferToroNetworkBridge.httpUrlConnectionGetResponseCode(connection))
        val stream = OfferToroNetworkBridge.urlConnectionGetInputStream(connection)
        // The stream returned is the one the bridge stores for this connection.
        assertSame(stream, NetworkBridge.a[connection])
        assertEquals("creative-2", stream.readBytes().decodeToString())
        OfferToroNetworkBridge.httpUrlConnectionDisconnect(connection)
        // Disconnecting through the bridge drops the connection's stored stream.
        assertFalse(NetworkBridge.a.containsKey(connection))

        val post = server.url("/event").toUrl().openConnection() as HttpURLConnection
        // doOutput makes the connection a POST with a body.
        post.doOutput = true
        // The body is written and closed before the response code is asked for, because asking
        // sends the request.
        OfferToroNetworkBridge.urlConnectionGetOutputStream(post).use { it.write("shown".toByteArray()) }
        assertEquals(204, OfferToroNetworkBridge.httpUrlConnectionGetResponseCode(post))
        // takeRequest returns requests in arrival order, matching the calls above.
        val requests = (1..3).map { server.takeRequest() }
        assertEquals(listOf("/ad", "/video", "/event"), requests.map { it.path })
        assertEquals("shown", requests[2].body.readUtf8())

        val webView = WebView(RuntimeEnvironment.getApplication())
        AdGateNetworkBridge.webviewLoadUrl(webView, "https://ads.example/offer")
        // The bridge must pass the URL through to the real WebView unchanged.
        assertEquals("https://ads.example/offer", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun videoBridgeStartsThePlayerEvenWhenTrackingThrows() {
        val source = DataSource.toDataSource("https://ads.example/video.mp4")
        // Registers the media source with a 30,000 ms duration and no preparation delay, so
        // prepare() completes at once.
        ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo(30_000, 0))
        // setDataSource and prepare must run before start(), or MediaPlayer rejects the call.
        fun prepared(player: MediaPlayer) = player.apply { setDataSource("https://ads.example/video.mp4"); prepare() }

        val player = prepared(MediaPlayer())
        AdGateVideoBridge.MediaPlayerStart(player)
        assertTrue(player.isPlaying)

        // A getDuration that throws makes the bridge's duration lookup fail while start() still
        // works.
        val untrackable = prepared(object : MediaPlayer() {
            override fun getDuration(): Int = throw IllegalStateException("no duration")
        })
        AdGateVideoBridge.MediaPlayerStart(untrackable)
        // Even when reading the duration throws, the bridge must still start playback.
        assertTrue(untrackable.isPlaying)
    }
}
