/*
 * Binds a list of HistoryData records to rows of the item_history_more layout in a RecyclerView.
 * onCreateViewHolder inflates one row, and ViewHolder looks up its seven views once.
 * onBindViewHolder then fills those cached views from the record at the given position: it picks a
 * coin icon from text in the title, formats the t timestamp as a date, and writes the amount,
 * recipient and fee lines. The list is given at construction and only read here.
 */
package app.velsalix.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.velsalix.R
import app.velsalix.model.HistoryData

import java.text.SimpleDateFormat
import java.util.Date

/**
 * The adapter reads historyData but never changes it or calls a notify method itself, so the rows
 * reflect the list as passed in.
 */
class MoreHistoryAdapterFirebase(private val historyData: List<HistoryData>) : RecyclerView.Adapter<MoreHistoryAdapterFirebase.ViewHolder>() {
    // create a new ViewHolder for each item in the data set
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflating against parent with attachToRoot false gives the row the parent's layout
        // params and leaves attaching the view to RecyclerView.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_history_more, parent, false)
        return ViewHolder(view)
    }

    // bind the data to the ViewHolder
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // RecyclerView passes a position in 0 until getItemCount(), so the index stays in range
        // while the list keeps its size.
        val data = historyData[position]
        holder.textViewTitle.text = data.n
        // Example: c = 0.5 and p = 12.3 give "0.5 (12.3 USD)"; because toString is used, a null in
        // either field would print as "null".
        holder.textViewDetail.text = data.c.toString() + " (" + data.p.toString() + " USD)"

        // The icon comes from the first of these substrings found in the title, in this order. A
        // title holding both "LTC" and "BTC" gets the Litecoin icon, and a title with none of them
        // gets no background set here.
        if (holder.textViewTitle.text.contains("LTC")) {
            holder.imageViewCoinLogo.setBackgroundResource(R.drawable.icon_ltc)
        } else if (holder.textViewTitle.text.contains("BTC")) {
            holder.imageViewCoinLogo.setBackgroundResource(R.drawable.icon_btc)
        } else if (holder.textViewTitle.text.contains("ETH")) {
            holder.imageViewCoinLogo.setBackgroundResource(R.drawable.icon_eth)
        } else if (holder.textViewTitle.text.contains("DOGE")) {
            holder.imageViewCoinLogo.setBackgroundResource(R.drawable.icon_doge)
        } else if (holder.textViewTitle.text.contains("NANO")) {
            holder.imageViewCoinLogo.setBackgroundResource(R.drawable.icon_nano)
        } else if (holder.textViewTitle.text.contains("DASH")) {
            holder.imageViewCoinLogo.setBackgroundResource(R.drawable.icon_dash)
        }

        // Date from data.t (milliseconds)
        try {

            // Date takes milliseconds since the epoch, so t is read that way; for example
            // 86,400,000 is one day after the epoch.
            val dateInMillis: Long = data.t!!

            val date = Date(dateInMillis)
            // Pattern uses the device's default locale and time zone; HH is the 24-hour field, so
            // 13:05 shows as 13:05.
            val sdf = SimpleDateFormat("dd/MM/yy HH:mm")
            holder.textViewDate.text = sdf.format(date)

        } catch (e: java.lang.NumberFormatException) {
            println("wrong input")
        }
        // The amount always gets a leading minus sign: s = 0.01 reads as "-0.01".
        holder.textViewAmount.text = "-" + data.s
        holder.textViewAddress.text = "To: " + data.a // address

        // Only a value equal to the empty string counts as no fee; any other value, including
        // blank spaces, is printed after the label.
        if (data.f != "") {
            holder.textViewFee.text = "Transaction Fee: " + data.f // NetworkFee
        } else {
            holder.textViewFee.text = "Transaction Fee: -" // NetworkFee
        }

    }

    // return the size of the data set
    override fun getItemCount(): Int {
        return historyData.size
    }

    // ViewHolder class for the RecyclerView
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view is found once per inflated row and kept, so binding does no lookups. The first
         * four ids are the same ones the reward row uses.
         */
        val textViewTitle: TextView = itemView.findViewById(R.id.rewards_name_label)
        val textViewDetail: TextView = itemView.findViewById(R.id.rewards_type_label)
        val textViewDate: TextView = itemView.findViewById(R.id.rewards_date_label)
        val textViewAmount: TextView = itemView.findViewById(R.id.rewards_reward_label)
        /**
         * textViewAddress is bound to trans_id and textViewFee to address_crypto; the bind code
         * writes the "To:" line and the fee line into these views.
         */
        var textViewAddress: TextView = itemView.findViewById(R.id.trans_id)
        var textViewFee: TextView = itemView.findViewById(R.id.address_crypto)
        val imageViewCoinLogo: ImageView = itemView.findViewById(R.id.image_logo_holder)

    }
}
