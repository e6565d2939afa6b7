/*
 * Shows a list of RewardData records in a RecyclerView using the item_reward row layout.
 * ViewHolder looks up each row's four views once. onBindViewHolder fills them from the record at
 * that position: a fixed title chosen by the integer p, the t timestamp as a date, n as detail
 * text, and r after a plus sign. The list is given at construction and only read.
 */
package app.velsalix.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.velsalix.R
import app.velsalix.model.RewardData

import java.text.SimpleDateFormat
import java.util.Date

class RewardAdapterFirebase(private val rewardData: List<RewardData>) :
    RecyclerView.Adapter<RewardAdapterFirebase.ViewHolder>() {
    // create a new ViewHolder for each item in the data set
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_reward, parent, false)
        return ViewHolder(view)
    }

    // bind the data to the ViewHolder
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val data = rewardData[position]

        // reward source by type code
        when(data.p){
            // Codes 1 to 11 each map to one fixed title. With no else branch, any other value
            // leaves the title as it was before this call.
            1 -> holder.textViewTitle.text = "OfferToro (Offer Completed)"
            2 -> holder.textViewTitle.text = "AdGate (Offer Completed)"
            3 -> holder.textViewTitle.text = "AdScend (Offer Completed)"
            4 -> holder.textViewTitle.text = "ayeT-Studios (Offer Completed)"
            5 -> holder.textViewTitle.text = "PollFish (Survey Completed)"
            6 -> holder.textViewTitle.text = "Daily Bonus"
            7 -> holder.textViewTitle.text = "Rewarded Video"
            8 -> holder.textViewTitle.text = "Bonus Code"
            9 -> holder.textViewTitle.text = "Referral Commission"
            10 -> holder.textViewTitle.text = "Sign-up Bonus"
            11 -> holder.textViewTitle.text = "Referral Bonus"

        }
        // Date from data.t (milliseconds)
        try {

            // Date treats t as milliseconds since the epoch, so 60,000 means one minute past it.
            val dateInMillis: Long = data.t!!

            val date = Date(dateInMillis)
            // Same format as the withdrawal history: HH is the 24-hour field, so 13:05 shows as
            // 13:05.
            val sdf = SimpleDateFormat("dd/MM/yy HH:mm")
            holder.textViewDate.text = sdf.format(date)

        } catch (e: java.lang.NumberFormatException) {
            println("wrong input")
        }
        // toString lets a non-string n be shown; a null n would read "null".
        holder.textViewDetail.text = data.n.toString()
        // Rewards are shown as gains: r = 25 gives "+25".
        holder.textViewAmount.text = "+"+data.r
    }

    // return the size of the data set
    override fun getItemCount(): Int {
        return rewardData.size
    }

    // ViewHolder class for the RecyclerView
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The declared types are non-null TextView, so each id must exist in item_reward or
         * creating the row fails.
         */
        val textViewTitle: TextView = itemView.findViewById(R.id.rewards_name_label)
        val textViewDetail: TextView = itemView.findViewById(R.id.rewards_type_label)
        val textViewDate: TextView = itemView.findViewById(R.id.rewards_date_label)
        val textViewAmount: TextView = itemView.findViewById(R.id.rewards_reward_label)


    }
}
