/*
 * Tests LoginActivity's three outcomes: a new account, a banned account and a cancelled account
 * pick. Before each test the Firebase user is signed out so no session carries over. The
 * new-account test expects MainActivity to start, the login screen to finish and a PtDB record
 * with balance 0. The banned test expects the ban sheet with the server's text, no navigation, and
 * a contact link opening a mail chooser. The cancelled test expects the screen left as it was,
 * with no user.
 */
package app.velsalix

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.velsalix.TestSupport.idle
import app.velsalix.TestSupport.read
import app.velsalix.TestSupport.signIn
import app.velsalix.TestSupport.write
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun signedOut() {
        FirebaseAuth.getInstance().signOut()
    }

    @Test
    fun newAccountIsCreatedAndOpensMainActivity() {
        // The display name is given so the account-creation path runs with a full profile.
        val login = signIn("new-user-j1", "Nia Okafor")

        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertTrue(login.isFinishing)
        // A first sign-in must create PtDB/<uid> with a zero balance.
        assertEquals(0L, read("PtDB/new-user-j1/b").value)
        assertEquals("new-user-j1", FirebaseAuth.getInstance().uid)
    }

    @Test
    fun bannedAccountGetsTheBanSheetWithTheServersText() {
        // The value under Ban/<uid> is the text the sheet must show as is.
        write("Ban/banned-user-j1", "Multiple accounts on one device")

        val login = signIn("banned-user-j1")

        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertTrue(sheet.isShowing)
        assertEquals("Multiple accounts on one device", sheet.findViewById<TextView>(R.id.banned_text)!!.text.toString())
        // A banned user must not reach MainActivity.
        assertNull(shadowOf(login).nextStartedActivity)
        // The sign-in button stays visible so the user is not left on a screen with nothing to
        // press.
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.save_button).visibility)

        sheet.findViewById<View>(R.id.contact_banned)!!.performClick()
        val chooser = shadowOf(login).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real mail intent, so the address is read from EXTRA_INTENT.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto:contact@site.example", mail.dataString)
    }

    @Test
    fun cancelledPickLeavesTheButtonShowing() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.save_button).performClick()
        val request = shadowOf(login).nextStartedActivityForResult
        // A cancelled pick returns RESULT_CANCELED with no data, as the account picker does when
        // dismissed.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        idle()

        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.save_button).visibility)
        // The loading spinner must be hidden again after the cancel.
        assertEquals(View.INVISIBLE, login.findViewById<View>(R.id.spin_kit_login).visibility)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertFalse(login.isFinishing)
    }
}
