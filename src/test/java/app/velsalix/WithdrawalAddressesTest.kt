/*
 * Walks from the profile tab into WithdrawalActivity and checks its per-coin address list and the
 * sheet that edits an address. The test seeds one Litecoin address, reads each row through shown,
 * then drives the sheet's field and its paste, clear and save buttons, and confirms through read
 * that the saved address reached the database and the row.
 */
package app.velsalix

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.velsalix.TestSupport.idle
import app.velsalix.TestSupport.next
import app.velsalix.TestSupport.openTab
import app.velsalix.TestSupport.read
import app.velsalix.TestSupport.row
import app.velsalix.TestSupport.write
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WithdrawalAddressesTest {

    @Test
    fun eachCoinShowsItsAddressAndTheSheetSavesThroughTheServer() {
        val uid = "address-user-j7"
        write("Adr/$uid/Litecoin/adr", "LTCsaved000000000000000000001")
        val main = openTab(uid, R.id.profileFragment)
        main.findViewById<View>(R.id.withdrawal_button).performClick()
        val addresses = next(main, WithdrawalActivity::class.java)
        val list = addresses.findViewById<RecyclerView>(R.id.recycle_view_withdrawal)
        // A row shows either the saved address, when address_text is visible, or the add label;
        // shown returns whichever of the two texts the user sees.
        fun shown(coin: String): String {
            val r = row(list, R.id.ltc_txt, coin)
            return if (r.findViewById<View>(R.id.address_text).visibility == View.VISIBLE) r.findViewById<TextView>(R.id.edit_query).text.toString()
            else r.findViewById<TextView>(R.id.add_address).text.toString()
        }
        assertEquals(listOf("+ add", "+ add", "+ add", "LTCsaved000000000000000000001"),
            listOf("Bitcoin", "Dogecoin", "Ethereum", "Litecoin").map { shown(it) })
        // Two changes under Shop/Coin/Bitcoin must leave the list at its four coin rows, with none
        // added.
        write("Shop/Coin/Bitcoin/o4", 60)
        write("Shop/Coin/Bitcoin/o4", 50)
        assertEquals(4, list.adapter!!.itemCount)

        row(list, R.id.ltc_txt, "Bitcoin").findViewById<View>(R.id.add_address).performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val field = sheet.findViewById<EditText>(R.id.edit_query2)!!
        val til = sheet.findViewById<TextInputLayout>(R.id.til)!!
        // Sets the field, presses save and returns the field's error, or null when the save raised
        // none.
        fun save(text: String): CharSequence? {
            field.setText(text)
            sheet.findViewById<View>(R.id.save_button)!!.performClick()
            idle()
            return til.error
        }
        // Empty and short text both fail with Wrong input, while long text that is no address
        // fails with a different message.
        assertEquals("Wrong input", save(""))
        assertEquals("Wrong input", save("bc1qtooshort"))
        assertEquals("Invalid withdrawal address", save("not a valid address, at all"))

        val clipboard = addresses.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("address", "bc1qpasted0000000000000000000"))
        sheet.findViewById<View>(R.id.btn_paste)!!.performClick()
        assertEquals("bc1qpasted0000000000000000000", field.text.toString())
        // This button clears the field, so the second paste below is what gets saved.
        sheet.findViewById<View>(R.id.more_rewards_button)!!.performClick()
        assertEquals("", field.text.toString())
        sheet.findViewById<View>(R.id.btn_paste)!!.performClick()
        sheet.findViewById<View>(R.id.save_button)!!.performClick()
        idle()

        // A valid save dismisses the sheet, stores the address under Adr, and the Bitcoin row then
        // shows it in place of + add.
        assertFalse(sheet.isShowing)
        assertEquals("bc1qpasted0000000000000000000", read("Adr/$uid/Bitcoin/adr").value)
        assertEquals("bc1qpasted0000000000000000000", shown("Bitcoin"))
    }
}
