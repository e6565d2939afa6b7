/*
 * Tests the profile tab: the account details it shows, the screens and intents its buttons start,
 * the message when no store app can open the rating link, and each answer of the bonus-code sheet.
 * Each test opens the tab for a fresh uid through TestSupport.openTab. The bonus test writes one
 * valid and one expired code under Bonus/, tries several codes in a row on one sheet, and checks
 * the balance, total and RwDB after a successful claim. A second claim of the same code must be
 * refused and leave the balance unchanged.
 */
package app.velsalix

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.velsalix.TestSupport.idle
import app.velsalix.TestSupport.openTab
import app.velsalix.TestSupport.read
import app.velsalix.TestSupport.write
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /**
     * Clicks the button and returns the intent that click started, so each call consumes exactly
     * one started activity.
     */
    private fun started(main: MainActivity, button: Int): Intent {
        main.findViewById<View>(button).performClick()
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun profileShowsTheAccountAndOpensItsScreens() {
        val main = openTab("profile-user-j8", R.id.profileFragment)
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        // The name and e-mail come from the signed-in account, and the version text is fixed.
        assertEquals(listOf("Test User", "profile-user-j8@example.com", "App version 2.5"),
            listOf(text(R.id.profileNameFirebase), text(R.id.profieEmailFirebase), text(R.id.app_ver_txt)))

        val contact = started(main, R.id.contact_button)
        assertEquals(Intent.ACTION_CHOOSER, contact.action)
        assertEquals("mailto:contact@site.example", contact.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)
        assertEquals(RefferalActivity::class.java.name, started(main, R.id.invite_button).component!!.className)
        assertEquals(WithdrawalActivity::class.java.name, started(main, R.id.withdrawal_button).component!!.className)
        // Rating opens the store page for the app's own package id through a market: URI.
        assertEquals("market://details?id=app.velsalix", started(main, R.id.rateApp_Button).dataString)

        // Logging out signs the user out, returns to LoginActivity and finishes MainActivity, so
        // back cannot return to the tab.
        assertEquals(LoginActivity::class.java.name, started(main, R.id.logout).component!!.className)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(main.isFinishing)
    }

    @Test
    fun rateSaysWhyWhenNoStoreIsThere() {
        val main = openTab("profile-nostore-j8", R.id.profileFragment)
        // With activity checking on, starting an intent that nothing resolves fails, which drives
        // the toast branch.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        main.findViewById<View>(R.id.rateApp_Button).performClick()
        assertEquals("Impossible to find an application for the market", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bonusCodeAnswersEachCase() {
        val uid = "bonus-user-j8"
        // Balance and total both start at 100 so the claim's effect on each is visible.
        write("PtDB/$uid", mapOf("b" to 100, "s" to 0, "t" to 100))
        // An expiry far ahead, so this code is valid.
        write("Bonus/SPRING75", mapOf("c" to 75, "e" to 4102444800000))
        // An expiry already passed, so this code must be answered with "Code expired".
        write("Bonus/OLD10", mapOf("c" to 10, "e" to 1_500_000_000_000))
        val main = openTab(uid, R.id.profileFragment)
        fun openSheet(): BottomSheetDialog {
            main.findViewById<View>(R.id.bonus_code_button).performClick()
            return ShadowDialog.getLatestDialog() as BottomSheetDialog
        }
        // Types the code, presses claim, lets the database callbacks run, and returns the error
        // shown under the field, null when none.
        fun claim(sheet: BottomSheetDialog, code: String): CharSequence? {
            sheet.findViewById<EditText>(R.id.edit_query3)!!.setText(code)
            sheet.findViewById<View>(R.id.claim_bonus_button)!!.performClick()
            idle()
            return sheet.findViewById<TextInputLayout>(R.id.til2)!!.error
        }

        val sheet = openSheet()
        assertEquals("Code is wrong", claim(sheet, "NOSUCHCODE"))
        assertEquals("Code expired", claim(sheet, "OLD10"))
        // After a failed claim the spinner must be hidden again.
        assertEquals(View.INVISIBLE, sheet.findViewById<View>(R.id.spin_kit_claim_bonus)!!.visibility)
        // A one-letter code leaves the field without an error message.
        assertNull(claim(sheet, "S"))
        assertNull(claim(sheet, "SPRING75"))

        // A successful claim closes the sheet and opens a separate success dialog.
        assertFalse(sheet.isShowing)
        val success = ShadowDialog.getLatestDialog()
        assertEquals("75 coins have been added to your account balance.", success.findViewById<TextView>(R.id.success_body_text).text.toString())
        // Both b and t rise by 75, from 100 to 175.
        assertEquals(listOf(175L, 175L), listOf(read("PtDB/$uid/b").value, read("PtDB/$uid/t").value))
        // The claim adds exactly one reward, with p = 8, the Bonus Code source, and r = 75.
        assertEquals(listOf(8L, 75L), read("RwDB/$uid").children.single().let { listOf(it.child("p").value, it.child("r").value) })

        // The second attempt at SPRING75 is refused, and the balance stays at 175.
        assertEquals("Code already used by you", claim(openSheet(), "SPRING75"))
        assertEquals(175L, read("PtDB/$uid/b").value)
    }
}
