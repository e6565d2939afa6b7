/*
 * Shows the terms page in a WebView, where a plain WebViewClient keeps followed links loading
 * inside that view rather than opening another app.
 */
package app.velsalix

import android.os.Bundle
import android.webkit.WebViewClient
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

class TermsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)
       val terms: WebView = findViewById(R.id.webview_terms)
        terms.webViewClient = WebViewClient()
        val url1: String = "https://appsite.example/terms.html"
        terms.apply {
           loadUrl(url1)
            settings.javaScriptEnabled= true
       }
    }


}
