/*
 * Tests that each way to the legal pages loads the right URL into PolicyActivity's or
 * TermsActivity's WebView. openPolicy takes the activity the previous click started and reads the
 * last URL its WebView loaded. The login test clicks each clickable span of the policy sentence,
 * keyed by the span's own text. The profile test uses the two buttons on the profile tab. The last
 * test builds TermsActivity directly.
 */
package app.velsalix

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.velsalix.TestSupport.next
import app.velsalix.TestSupport.signIn
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PolicyPagesTest {

    /**
     * Must be called right after the click, since it takes the next started activity from `from`
     * and builds it.
     */
    private fun openPolicy(from: android.app.Activity): Pair<PolicyActivity, String> {
        val policy = next(from, PolicyActivity::class.java)
        return policy to shadowOf(policy.findViewById<WebView>(R.id.webview_policy)).lastLoadedUrl
    }

    @Test
    fun loginSentenceLinksOpenTheirPagesAndBackCloses() {
        FirebaseAuth.getInstance().signOut()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val sentence = login.findViewById<TextView>(R.id.policyTextView)
        val text = sentence.text as Spanned
        // Each span is clicked and its started activity opened at once, so each span is paired
        // with the page it led to.
        val pages = text.getSpans(0, text.length, ClickableSpan::class.java).associate { span ->
            span.onClick(sentence)
            text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString() to openPolicy(login)
        }

        assertEquals("https://site.example/policy.html", pages.getValue("Privacy Policy").second)
        assertEquals("https://site.example/terms.html", pages.getValue("Terms of Service").second)
        val policy = pages.getValue("Privacy Policy").first
        // The back control must finish the policy activity.
        policy.findViewById<View>(R.id.web_view_back).performClick()
        assertTrue(policy.isFinishing)
    }

    @Test
    fun profileButtonsOpenTermsAndPrivacy() {
        val main = next(signIn("policy-user-j2"), MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.profileFragment
        TestSupport.idle()

        main.findViewById<View>(R.id.terms_button).performClick()
        // The profile buttons load pages on a different host than the login sentence links.
        assertEquals("https://app-site.example/terms.html", openPolicy(main).second)
        main.findViewById<View>(R.id.privacy_button).performClick()
        assertEquals("https://app-site.example/policy.html", openPolicy(main).second)
    }

    @Test
    fun termsActivityLoadsItsPage() {
        // An empty intent is enough: the page address does not come from extras.
        val terms = Robolectric.buildActivity(TermsActivity::class.java, Intent()).setup().get()
        assertEquals("https://appsite.example/terms.html", shadowOf(terms.findViewById<WebView>(R.id.webview_terms)).lastLoadedUrl)
    }
}
