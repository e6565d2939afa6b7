/*
 * Tests the balance tab of MainActivity end to end against database state written through
 * TestSupport. It checks the three point figures, the short rewards list and the withdrawal list,
 * then writes new data and expects the same views to update live. It also checks that the two
 * "more" buttons start the full-list screens, and that leaving the tab stops the rewards adapter
 * from receiving further changes.
 */
package app.velsalix

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.velsalix.TestSupport.idle
import app.velsalix.TestSupport.key
import app.velsalix.TestSupport.next
import app.velsalix.TestSupport.rows
import app.velsalix.TestSupport.signIn
import app.velsalix.TestSupport.write
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BalanceTest {

    /**
     * Builds a reward record whose source is p and whose amount is r, with t both as its time and
     * in its name.
     */
    private fun reward(t: Long, p: Int, r: Int) = mapOf("n" to "row $t", "t" to t, "r" to r, "p" to p)

    @Test
    fun balanceTabShowsPointsLatestRewardsAndWithdrawals() {
        val uid = "balance-user-j3"
        // Total 1000 equals current 700 plus spent 300 here, so the first check cannot tell
        // whether total is read or derived.
        write("PtDB/$uid", mapOf("b" to 700, "s" to 300, "t" to 1000))
        // Five rewards, p = i and r = 10 * i, so the newest is the p = 5 reward of 50.
        for (i in 1..5) write("RwDB/$uid/${key(1_700_000_000_000 + i)}", reward(1_700_000_000_000 + i, i, 10 * i))
        val main = next(signIn(uid), MainActivity::class.java)
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        val rewards = main.findViewById<RecyclerView>(R.id.recycle_view_rewards)
        val history = main.findViewById<RecyclerView>(R.id.recycle_view_history)

        // Shown in the order total, spent, current.
        assertEquals(listOf("1000", "300", "700"), listOf(text(R.id.total_earn_text), text(R.id.spent_text), text(R.id.current_points_text)))
        // Only the four newest rewards appear, newest first; the oldest, +10, is left out.
        assertEquals(listOf("+50", "+40", "+30", "+20"), rows(rewards).map { it[2] })
        assertEquals("PollFish (Survey Completed)", rows(rewards)[0][0])
        // With nothing under His/<uid>, the tab shows placeholder "Example" rows.
        assertEquals(listOf("Example (ETH)", "Example (LTC)", "Example (BTC)"), rows(history).map { it[0] })

        // Only b changes; t in the database stays 1000.
        write("PtDB/$uid/b", 650)
        write("RwDB/$uid/${key(1_700_000_000_006)}", reward(1_700_000_000_006, 6, 60))
        write("His/$uid/${key(1_700_000_000_007)}", mapOf("n" to "Bitcoin (BTC)", "t" to 1_700_000_000_007, "c" to "0.0001", "p" to 5, "s" to 5000))

        // Total now reads 950, which is 650 + 300: it is derived from current plus spent, not
        // taken from t.
        assertEquals(listOf("950", "300", "650"), listOf(text(R.id.total_earn_text), text(R.id.spent_text), text(R.id.current_points_text)))
        // The window of four moves by one: +60 enters at the top and +20 drops out.
        assertEquals(listOf("+60", "+50", "+40", "+30"), rows(rewards).map { it[2] })
        // A real withdrawal replaces all the placeholder rows, showing name, amount with USD
        // value, and -s.
        assertEquals(listOf(listOf("Bitcoin (BTC)", "0.0001 (5 USD)", "-5000")), rows(history).map { listOf(it[0], it[1], it[2]) })

        main.findViewById<View>(R.id.more_rewards_button).performClick()
        assertEquals(RewardsMore::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.findViewById<View>(R.id.btn_show_more_transactions).performClick()
        assertEquals(MoreHistoryActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        var changes = 0
        rewards.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { changes++ }
        })
        // Switching to the shop tab takes the balance tab off screen.
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.shopFragment
        idle()
        write("RwDB/$uid/${key(1_700_000_000_008)}", reward(1_700_000_000_008, 7, 70))
        // No change notifications reached the rewards adapter, so leaving the tab detaches its
        // database listener.
        assertEquals(0, changes)
    }
}
