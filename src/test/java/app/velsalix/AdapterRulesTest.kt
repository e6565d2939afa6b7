/*
 * Pins the display rules of the three row adapters without any database: how RewardAdapterFirebase
 * names a reward's source from p, which coin icon HistoryAdapterFirebase and
 * MoreHistoryAdapterFirebase choose from the name, and how all three format timestamps. Each test
 * builds an adapter over a fixed list, creates a holder with a bare FrameLayout parent and binds
 * one position, then reads labels or the icon's background resource through Robolectric. The
 * default time zone is forced to UTC before each test and restored after, so the date text does
 * not depend on the machine's zone.
 */
package app.velsalix

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.velsalix.adapter.HistoryAdapterFirebase
import app.velsalix.adapter.MoreHistoryAdapterFirebase
import app.velsalix.adapter.RewardAdapterFirebase
import app.velsalix.model.HistoryData
import app.velsalix.model.RewardData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

/** The rules the reward and withdrawal rows rest on: source names, coin icons and dates. */
@RunWith(RobolectricTestRunner::class)
class AdapterRulesTest {
    /**
     * Captured when the instance is built, before utc() runs, so restore() can put back the
     * machine's own zone.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun utc() = TimeZone.setDefault(TimeZone.getTimeZone("UTC"))

    @After
    fun restore() = TimeZone.setDefault(zone)

    /**
     * Calls the adapter the way RecyclerView would, with view type 0 and a detached parent, and
     * returns the bound holder so callers can read its views.
     */
    private fun <VH : RecyclerView.ViewHolder> bind(adapter: RecyclerView.Adapter<VH>, position: Int = 0): VH {
        val holder = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
        adapter.onBindViewHolder(holder, position)
        return holder
    }

    private fun label(holder: RecyclerView.ViewHolder, id: Int) = holder.itemView.findViewById<TextView>(id).text.toString()

    /**
     * Returns the drawable resource the icon background was inflated from, which is how the coin
     * icon is compared with R.drawable ids.
     */
    private fun icon(holder: RecyclerView.ViewHolder) =
        shadowOf(holder.itemView.findViewById<ImageView>(R.id.image_logo_holder).background).createdFromResId

    @Test
    fun rewardSourceIsNamedByP() {
        val names = listOf("OfferToro (Offer Completed)", "AdGate (Offer Completed)", "AdScend (Offer Completed)",
            "ayeT-Studios (Offer Completed)", "PollFish (Survey Completed)", "Daily Bonus", "Rewarded Video", "Bonus Code",
            "Referral Commission", "Sign-up Bonus", "Referral Bonus")
        // p runs from 1 to 12, so list position i holds p = i + 1; t is set so every row has a
        // date to format.
        val rewards = (1..12).map { p -> RewardData().apply { this.p = p; t = 0 } }
        val adapter = RewardAdapterFirebase(rewards)

        // Positions 0 to 10 cover p = 1 to 11, matched one-to-one with names; for example p = 8
        // must read "Bonus Code".
        assertEquals(names, (0..10).map { label(bind(adapter, it), R.id.rewards_name_label) })
        // p = 12 has no name, and the row must then show an empty source label rather than fail.
        assertEquals("", label(bind(adapter, 11), R.id.rewards_name_label))
        // The reward amount is never set, so it stays at its default and the row shows "+0".
        assertEquals("+0", label(bind(adapter, 11), R.id.rewards_reward_label))
    }

    @Test
    fun historyIconFollowsTheCoinInTheName() {
        val icons = mapOf("Litecoin (LTC)" to R.drawable.icon_ltc, "Bitcoin (BTC)" to R.drawable.icon_btc,
            "Ethereum (ETH)" to R.drawable.icon_eth, "Dogecoin (DOGE)" to R.drawable.icon_doge,
            "Nano (NANO)" to R.drawable.icon_nano, "Dash (DASH)" to R.drawable.icon_dash)
        // The rows share their order with the map keys, so the map values give the expected icon
        // per position.
        val rows = icons.keys.map { HistoryData(n = it, t = 0) }
        val history = HistoryAdapterFirebase(rows)
        val more = MoreHistoryAdapterFirebase(rows)

        assertEquals(icons.values.toList(), rows.indices.map { icon(bind(history, it)) })
        // Both withdrawal adapters must follow the same name-to-icon rule.
        assertEquals(icons.values.toList(), rows.indices.map { icon(bind(more, it)) })
    }

    @Test
    fun datesShowDayMonthYearAndA24HourClock() {
        // 2024-03-05 14:07 UTC
        val t = 1_709_647_620_000L
        // The format is day/month/two-digit year and a 24-hour clock; 14:07 shows the clock is not
        // 12-hour.
        assertEquals("05/03/24 14:07", label(bind(RewardAdapterFirebase(listOf(RewardData().apply { this.t = t }))), R.id.rewards_date_label))
        assertEquals("05/03/24 14:07", label(bind(HistoryAdapterFirebase(listOf(HistoryData(t = t)))), R.id.rewards_date_label))
        // MoreHistoryAdapterFirebase reuses the same date label id and format as the other two
        // adapters.
        assertEquals("05/03/24 14:07", label(bind(MoreHistoryAdapterFirebase(listOf(HistoryData(t = t)))), R.id.rewards_date_label))
    }
}
