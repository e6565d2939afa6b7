/*
 * Drives the shop tab under Robolectric: each test seeds the database with write, signs in and
 * opens the tab with openTab, works the coin rows, the withdraw bottom sheet and the dialogs and
 * toasts after it, then checks balance and history with read. A withdrawal here goes in this
 * order: focus an amount, tap the row's arrow to open the sheet, then press the sheet's swipe
 * button.
 */
package app.velsalix

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.velsalix.adapter.CoinAdapter
import app.velsalix.TestSupport.idle
import app.velsalix.TestSupport.openTab
import app.velsalix.TestSupport.read
import app.velsalix.TestSupport.row
import app.velsalix.TestSupport.write
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShopTest {

    /**
     * Looks only at rows the RecyclerView has laid out; first throws NoSuchElementException when
     * no shown row carries that title.
     */
    private fun coin(main: MainActivity, title: String) = row(main.findViewById<RecyclerView>(R.id.coins_recycle_view), R.id.ltc_txt, title)

    /** Picks one amount of a coin and opens the withdraw sheet for it. */
    private fun buy(row: View, option: Int): BottomSheetDialog {
        // The amount is chosen by focus rather than by a click; without it the arrow only shows a
        // toast, as the second test checks.
        row.findViewById<View>(option).requestFocus()
        row.findViewById<View>(R.id.arrow_ltc).performClick()
        idle()
        return ShadowDialog.getLatestDialog() as BottomSheetDialog
    }

    @Test
    fun withdrawalMovesTheCoinsThenShowsSuccessAndRating() {
        val uid = "shop-user-j6"
        write("PtDB/$uid", mapOf("b" to 20000, "s" to 0, "t" to 20000))
        write("Adr/$uid/Bitcoin/adr", "bc1qshopuser000000000000000000")
        val main = openTab(uid, R.id.shopFragment)
        val bitcoin = coin(main, "Bitcoin (BTC)")
        assertEquals(listOf("5,00 USD", "10,00 USD", "25,00 USD", "50,00 USD"),
            listOf(R.id.text_button_1, R.id.text_button_2, R.id.text_button_3, R.id.text_button_4).map { bitcoin.findViewById<TextView>(it).text.toString() })

        val sheet = buy(bitcoin, R.id.text_button_2)
        // Focusing the 10 USD option prices the row at 10000 coins, which is the amount the
        // withdrawal below moves.
        assertEquals("-10000", bitcoin.findViewById<TextView>(R.id.price_coins_text).text.toString())
        assertEquals("10,00 USD", sheet.findViewById<TextView>(R.id.usd_text_amount)!!.text.toString())
        assertEquals("bc1qshopuser000000000000000000", sheet.findViewById<TextView>(R.id.address_text_withdraw)!!.text.toString())

        sheet.findViewById<View>(R.id.swipe_btn)!!.performClick()
        idle()
        // Advances the main looper's clock by one second so that work the swipe posted with a
        // delay runs before the success dialog is fetched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val success = ShadowDialog.getLatestDialog()
        assertTrue(success.isShowing)
        assertFalse(sheet.isShowing)
        // 20000 - 10000 leaves 10000 in b, and s goes from 0 to 10000.
        assertEquals(listOf(10000L, 10000L), listOf(read("PtDB/$uid/b").value, read("PtDB/$uid/s").value))
        val withdrawal = read("His/$uid").children.single()
        // The entry's p holds the 10 USD and its s the 10000 coins of the chosen option.
        assertEquals(listOf("Bitcoin (BTC)", 10L, 10000L, "bc1qshopuser000000000000000000", "o2"),
            listOf("n", "p", "s", "a", "k").map { withdrawal.child(it).value })

        success.findViewById<View>(R.id.cancel_button).performClick()
        val rating = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(rating.isShowing)
        assertEquals("We hope you're enjoying Velsalix", shadowOf(rating).title.toString())
    }

    @Test
    fun buyingNeedsAnAmountAnAddressAndEnoughCoins() {
        val uid = "shop-poor-j6"
        write("PtDB/$uid", mapOf("b" to 3000, "s" to 0, "t" to 3000))
        write("Adr/$uid/Litecoin/adr", "LTCshoppoor00000000000000000")
        val main = openTab(uid, R.id.shopFragment)

        val bitcoin = coin(main, "Bitcoin (BTC)")
        // No amount has focus yet, so the arrow answers with a toast.
        bitcoin.findViewById<View>(R.id.arrow_ltc).performClick()
        assertEquals("Please select withdraw amount", ShadowToast.getTextOfLatestToast())

        val noAddress = buy(bitcoin, R.id.text_button_1)
        // Only a Litecoin address is stored, so the Bitcoin sheet shows the add-address link.
        assertEquals(View.VISIBLE, noAddress.findViewById<View>(R.id.add_address_text_withdraw)!!.visibility)
        // Counted before the two presses so the check below proves that each press toasts, raising
        // the count by exactly two.
        val toasts = ShadowToast.shownToastCount()
        noAddress.findViewById<View>(R.id.swipe_btn)!!.performClick()
        noAddress.findViewById<View>(R.id.swipe_btn)!!.performClick()
        assertEquals("Add witdrawal address", ShadowToast.getTextOfLatestToast())
        assertEquals(toasts + 2, ShadowToast.shownToastCount())
        noAddress.findViewById<View>(R.id.add_address_text_withdraw)!!.performClick()
        assertEquals(WithdrawalActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        noAddress.findViewById<View>(R.id.cancel_button_x_withdrawal)!!.performClick()
        // The address is written after the sheet was closed, and the closed sheet keeps showing
        // the link.
        write("Adr/$uid/Bitcoin/adr", "bc1qshoppoor0000000000000000000")
        assertEquals(View.VISIBLE, noAddress.findViewById<View>(R.id.add_address_text_withdraw)!!.visibility)

        // The second Litecoin amount costs more than the 3000 coins seeded, so the swipe is
        // refused and neither the balance nor the history changes.
        val tooDear = buy(coin(main, "Litecoin (LTC)"), R.id.text_button_2)
        tooDear.findViewById<View>(R.id.swipe_btn)!!.performClick()
        idle()
        assertEquals("Insufficient balance", ShadowToast.getTextOfLatestToast())
        assertEquals(3000L, read("PtDB/$uid/b").value)
        assertFalse(read("His/$uid").exists())

        val stale = buy(coin(main, "Litecoin (LTC)"), R.id.text_button_1)
        // The balance is emptied after this sheet opened; the swipe then fails with a toast that
        // differs from the refusal above, and the button and spinner are reset for another try.
        write("PtDB/$uid/b", 0)
        stale.findViewById<View>(R.id.swipe_btn)!!.performClick()
        idle()
        assertEquals("Withdrawal failed", ShadowToast.getTextOfLatestToast())
        assertTrue(stale.findViewById<View>(R.id.swipe_btn)!!.isEnabled)
        assertEquals(View.INVISIBLE, stale.findViewById<View>(R.id.spin_kit)!!.visibility)
    }

    @Test
    fun theCoinListIsBuiltAgainWithItsViewAndRowsShowOnlyTheirOwnPrice() {
        val main = openTab("shop-rebind-j6", R.id.shopFragment)
        val navController = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        navController.navigate(R.id.profileFragment)
        idle()
        navController.popBackStack()
        idle()

        val recycler = main.findViewById<RecyclerView>(R.id.coins_recycle_view)
        val adapter = recycler.adapter as CoinAdapter
        // A fresh holder is bound first to a row near the end and then to row 0, so anything the
        // first bind left behind would show at row 0.
        val holder = adapter.onCreateViewHolder(recycler, 0)
        adapter.onBindViewHolder(holder, adapter.itemCount - 2)
        adapter.onBindViewHolder(holder, 0)
        // After that rebind, row 0 shows an empty price and a hidden coin image.
        assertEquals(listOf("", View.INVISIBLE), listOf(holder.textViewPrice.text.toString(), holder.coinImage.visibility))
    }
}
