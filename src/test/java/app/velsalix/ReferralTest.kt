/*
 * Tests the referral screen and the invite link's effect. The inviter's PtDB and ref records are
 * written first; the test then opens RefferalActivity from the profile tab and checks the link,
 * the earnings and invite count, copying to the clipboard and the share intent. Signing in a new
 * user with a VIEW intent on that link must raise the inviter's total by one. Last, a
 * RefferalActivity only created, not started, copies an empty string.
 */
package app.velsalix

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.velsalix.TestSupport.next
import app.velsalix.TestSupport.openTab
import app.velsalix.TestSupport.read
import app.velsalix.TestSupport.signIn
import app.velsalix.TestSupport.write
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReferralTest {

    @Test
    fun inviteLinkIsShownSharedAndCountsTheInviteesSignUp() {
        val inviter = "inviter-user-j9"
        write("PtDB/$inviter", mapOf("b" to 0, "s" to 0, "t" to 0))
        // p is shown as the referral earnings and total as the number of invitees.
        write("ref/$inviter", mapOf("p" to 300, "total" to 1))
        val main = openTab(inviter, R.id.profileFragment)
        main.findViewById<View>(R.id.invite_button).performClick()
        val referral = next(main, RefferalActivity::class.java)
        fun text(id: Int) = referral.findViewById<TextView>(id).text.toString()
        val link = text(R.id.textViewRefLink)

        assertTrue(link, link.startsWith("https://get.rewards-link.example/"))
        assertEquals(listOf("300", "1"), listOf(text(R.id.referral_earning_text), text(R.id.referral_number_text)))
        // Copy must put exactly the shown link on the clipboard.
        referral.findViewById<View>(R.id.copyButton).performClick()
        val clipboard = referral.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(link, clipboard.primaryClip!!.getItemAt(0).text.toString())
        referral.findViewById<View>(R.id.shareYouLinkButton).performClick()
        // Share starts a chooser wrapping the real ACTION_SEND intent, so the text is read from
        // EXTRA_INTENT.
        val share = shadowOf(referral).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, link), listOf(share.action, share.getStringExtra(Intent.EXTRA_TEXT)))

        FirebaseAuth.getInstance().signOut()
        // The invitee arrives through the link itself as a VIEW intent, the same way an opened
        // link would start the app.
        signIn("invitee-user-j9", intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        // One new sign-up through the link raises the inviter's total from 1 to 2.
        assertEquals(2L, read("ref/$inviter/total").value)

        // create() alone stops before the link is loaded, so the link text is still empty.
        val before = Robolectric.buildActivity(RefferalActivity::class.java).create().get()
        before.findViewById<View>(R.id.copyButton).performClick()
        // Copying before the link is known puts an empty string on the clipboard rather than
        // failing.
        assertEquals("", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
