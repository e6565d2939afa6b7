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
 * Binds one row per HistoryData entry; the adapter only reads the list, by position and size.
 */
class MoreHistoryAdapterFirebase(private val historyData: List<HistoryData>) : RecyclerView.Adapter<MoreHistoryAdapterFirebase.ViewHolder>() {
    // create a new ViewHolder for each item in the data set
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_history_more, parent, false)
        return ViewHolder(view)
    }

    // bind the data to the ViewHolder
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val data = historyData[position]
        holder.textView1.text = data.n
        // Amount followed by its USD value, e.g. c = 0.5 and p = 12.3 give "0.5 (12.3 USD)".
        holder.textView2.text = data.c.toString() + " (" + data.p.toString() + " USD)"

        // Coin icon is chosen by substring of the shown name, tested in this order; the first
        // match wins.
        if (holder.textView1.text.contains("LTC")) {
            holder.ImageViewCoinLogo.setBackgroundResource(R.drawable.icon_ltc)
        } else if (holder.textView1.text.contains("BTC")) {
            holder.ImageViewCoinLogo.setBackgroundResource(R.drawable.icon_btc)
        } else if (holder.textView1.text.contains("ETH")) {
            holder.ImageViewCoinLogo.setBackgroundResource(R.drawable.icon_eth)
        } else if (holder.textView1.text.contains("DOGE")) {
            holder.ImageViewCoinLogo.setBackgroundResource(R.drawable.icon_doge)
        } else if (holder.textView1.text.contains("NANO")) {
            holder.ImageViewCoinLogo.setBackgroundResource(R.drawable.icon_nano)
        } else if (holder.textView1.text.contains("DASH")) {
            holder.ImageViewCoinLogo.setBackgroundResource(R.drawable.icon_dash)
        }

        // Date from data.t (milliseconds)
        try {

            val dateInMillis: Long = data.t!!

            val date = Date(dateInMillis)
            // Pattern uses the device's default locale and time zone; HH is the 24-hour field, so
            // 13:05 shows as 13:05.
            val sdf = SimpleDateFormat("dd/MM/yy HH:mm")
            val output = sdf.format(date) // return DD/MM/YY HH:mm
            val actualDate = output
            holder.textView3.text = actualDate

        } catch (e: java.lang.NumberFormatException) {
            println("wrong input")
        }
        // Withdrawn amounts get a leading minus.
        holder.textView4.text = "-" + data.s
        holder.textView5.text = "To: " + data.a // address

        // An empty fee string shows a dash in place of a value.
        if (data.f != "") {
            holder.textView6.text = "Transaction Fee: " + data.f // NetworkFee
        } else {
            holder.textView6.text = "Transaction Fee: -" // NetworkFee
        }

    }

    // return the size of the data set
    override fun getItemCount(): Int {
        return historyData.size
    }

    // ViewHolder class for the RecyclerView
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView1: TextView = itemView.findViewById(R.id.rewards_name_label)
        val textView2: TextView = itemView.findViewById(R.id.rewards_type_label)
        val textView3: TextView = itemView.findViewById(R.id.rewards_date_label)
        val textView4: TextView = itemView.findViewById(R.id.rewards_reward_label)
        var textView5: TextView = itemView.findViewById(R.id.trans_id)
        var textView6: TextView = itemView.findViewById(R.id.address_crypto)
        val ImageViewCoinLogo: ImageView = itemView.findViewById(R.id.image_logo_holder)

    }
}
