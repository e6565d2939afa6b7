/*
 * Binds a list of HistoryData records to history rows. onBindViewHolder fills the title from n and
 * the detail from c and p, picks a coin logo by searching the title text, formats t as a date, and
 * shows s as a negative amount. getItemCount reads the size of the list passed in. ViewHolder
 * caches each row's views.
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

class HistoryAdapterFirebase(private val historyData: List<HistoryData>) : RecyclerView.Adapter<HistoryAdapterFirebase.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_history, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = historyData[position]
        holder.textViewTitle.text = data.n
        // For example, c "X" and p "3" give the text "X (3 USD)".
        holder.textViewDetail.text = data.c + " (" + data.p + " USD)"
        // The first matching code wins, checked in the order LTC, BTC, ETH, DOGE, NANO, DASH, so a
        // title containing both "BTC" and "LTC" gets the LTC logo. If nothing matches, the
        // background is left unchanged, and a reused holder keeps the logo from its previous row.
        if(holder.textViewTitle.text.contains("LTC"))
            holder.imageViewCoinLogo.setBackgroundResource(R.drawable.icon_ltc)
        else if(holder.textViewTitle.text.contains("BTC"))
            holder.imageViewCoinLogo.setBackgroundResource(R.drawable.icon_btc)
        else if(holder.textViewTitle.text.contains("ETH"))
            holder.imageViewCoinLogo.setBackgroundResource(R.drawable.icon_eth)
        else if(holder.textViewTitle.text.contains("DOGE"))
            holder.imageViewCoinLogo.setBackgroundResource(R.drawable.icon_doge)
        else if(holder.textViewTitle.text.contains("NANO"))
            holder.imageViewCoinLogo.setBackgroundResource(R.drawable.icon_nano)
        else if(holder.textViewTitle.text.contains("DASH"))
            holder.imageViewCoinLogo.setBackgroundResource(R.drawable.icon_dash)

        try {
            val timestamp = data.t
            // Date reads t as milliseconds since the epoch.
            val date = Date(timestamp!!)
            // The pattern uses a 24-hour clock, in the default time zone, so 14:05 shows as 14:05.
            val formatter = SimpleDateFormat("dd/MM/yy HH:mm")
            holder.textViewDate.text = formatter.format(date)
        } catch (nfe: NumberFormatException) {
            System.out.println("wrong input")
        }
        // An s of "5" shows as "-5".
        holder.textViewAmount.text = "-" + data.s
    }

    override fun getItemCount(): Int {
        // The count is read from the list reference given to the constructor, so changes to that
        // list appear only after the adapter is notified.
        return historyData.size
    }

    /**
     * The views are looked up once per holder, so binding a reused row does not search the layout
     * again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textViewTitle: TextView = itemView.findViewById(R.id.rewards_name_label)
        val textViewDetail: TextView = itemView.findViewById(R.id.rewards_type_label)
        val textViewDate: TextView = itemView.findViewById(R.id.rewards_date_label)
        val textViewAmount: TextView = itemView.findViewById(R.id.rewards_reward_label)
        val imageViewCoinLogo: ImageView = itemView.findViewById(R.id.image_logo_holder)
    }
}
