/*
 * Tests the two full-list screens reached from the balance tab, against the database state
 * TestSupport writes. The first test opens RewardsMore through the button on MainActivity, checks
 * the rewards appear newest first, that a reward written later appears at the top, and that none
 * arrive after the screen is destroyed. The second test opens MoreHistoryActivity the same way and
 * checks every withdrawal row's fields, including the placeholder for an empty fee, and that the
 * back button finishes the activity.
 */
package app.velsalix

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.velsalix.TestSupport.key
import app.velsalix.TestSupport.next
import app.velsalix.TestSupport.rows
import app.velsalix.TestSupport.signIn
import app.velsalix.TestSupport.write
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AllRewardsAndWithdrawalsTest {

    @Test
    fun rewardsMoreListsEveryRewardNewestFirstAndAddsNewOnes() {
        val uid = "rewards-user-j4"
        // Six rewards whose timestamps rise with i and whose r equals i, so the reward column
        // reads +6 down to +1 when the newest comes first.
        for (i in 1..6) write("RwDB/$uid/${key(1_700_000_000_000 + i)}", mapOf("n" to "row $i", "t" to 1_700_000_000_000 + i, "r" to i, "p" to 6))
        val main = next(signIn(uid), MainActivity::class.java)
        main.findViewById<View>(R.id.more_rewards_button).performClick()
        // The screen is built from the intent MainActivity actually started, so the button's
        // target and extras are exercised too.
        val screen = Robolectric.buildActivity(RewardsMore::class.java, shadowOf(main).nextStartedActivity).setup()
        val rewardsMore = screen.get()
        val list = rewardsMore.findViewById<RecyclerView>(R.id.recycle_view_rewards)

        // Column 2 of each row is the signed reward; all six rows must be present, not only the
        // four the balance tab shows.
        assertEquals((6 downTo 1).map { "+$it" }, rows(list).map { it[2] })

        // p = 8 is the Bonus Code source, so the new top row must name it and show n beneath it.
        write("RwDB/$uid/${key(1_700_000_000_007)}", mapOf("n" to "Code WELCOME50", "t" to 1_700_000_000_007, "r" to 50, "p" to 8))
        // A reward added while the screen is open goes to the top, and the count grows from 6 to
        // 7.
        assertEquals(listOf("Bonus Code", "Code WELCOME50", "+50"), rows(list)[0].take(3))
        assertEquals(7, rows(list).size)

        // Destroying the activity must detach its listener, so the write that follows must not
        // reach the adapter.
        screen.pause().stop().destroy()
        write("RwDB/$uid/${key(1_700_000_000_008)}", mapOf("n" to "row 8", "t" to 1_700_000_000_008, "r" to 8, "p" to 6))
        // Still 7: the reward written after destroy was never added.
        assertEquals(7, rewardsMore.adapter.itemCount)
    }

    @Test
    fun moreHistoryListsEveryWithdrawalWithAddressAndFee() {
        val uid = "history-user-j5"
        // Two withdrawals; the BTC one has the higher key, so it must be listed first.
        write("His/$uid/${key(1_700_000_000_001)}", mapOf("n" to "Litecoin (LTC)", "t" to 1_700_000_000_001, "c" to "0.2", "p" to 10,
            "s" to 10000, "a" to "LTCaddress0000000000000001", "f" to "0.001"))
        // An empty fee string must be shown as "-" in the fee line.
        write("His/$uid/${key(1_700_000_000_002)}", mapOf("n" to "Bitcoin (BTC)", "t" to 1_700_000_000_002, "c" to "0.0001", "p" to 5,
            "s" to 5000, "a" to "BTCaddress0000000000000002", "f" to ""))
        val main = next(signIn(uid), MainActivity::class.java)
        main.findViewById<View>(R.id.btn_show_more_transactions).performClick()
        val history = next(main, MoreHistoryActivity::class.java)
        // Column 2 is dropped from each row so the rest can be compared as exact text.
        val shown = rows(history.findViewById(R.id.recycle_view_history)).map { row -> row.filterIndexed { i, _ -> i != 2 } }

        // Each row reads: coin name, amount with its USD value from p, the "To:" address, the fee
        // line, and s as a negative figure.
        assertEquals(listOf(
            listOf("Bitcoin (BTC)", "0.0001 (5 USD)", "To: BTCaddress0000000000000002", "Transaction Fee: -", "-5000"),
            listOf("Litecoin (LTC)", "0.2 (10 USD)", "To: LTCaddress0000000000000001", "Transaction Fee: 0.001", "-10000")
        ), shown)
        history.findViewById<View>(R.id.back_btn).performClick()
        // The back button must finish the activity, not just hide it.
        assertEquals(true, history.isFinishing)
    }
}
