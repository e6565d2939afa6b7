/*
 * Shows a web page inside the app. The address comes from the "url" extra of the starting intent
 * and is loaded into the layout's WebView, while the back button returns to the previous screen.
 */
package app.velsalix

import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.ornach.nobobutton.NoboButton

class PolicyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy)

        val url = intent.getStringExtra("url")

        findViewById<NoboButton>(R.id.web_view_back).setOnClickListener {
            onBackPressed()
        }

        val myWebView: WebView = findViewById(R.id.webview_policy)
        // A plain WebViewClient keeps links that the page follows inside this WebView instead of
        // handing them to another app.
        myWebView.webViewClient = WebViewClient()
        myWebView.loadUrl(url.toString())
        val webSettings: WebSettings = myWebView.getSettings()
        webSettings.setJavaScriptEnabled(true)

    }
}
