/*
 * Shows the signed-in user's point totals and a live list of their latest reward entries.
 * onCreateView builds the RecyclerView and the per-user database references. onStart calls
 * loadRewardList to create a FirebaseUI adapter over the reward node, and the pause, stop and
 * resume callbacks stop and restart that adapter's listening. The totals come from a LiveData
 * observed in onViewCreated. loadRewardList needs mRecyView and referenceReward, so onCreateView
 * must have run before onStart.
 */
package app.velsalix

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.velsalix.adapter.RewardAdapterFirebase
import app.velsalix.model.RewardData

import com.firebase.ui.database.FirebaseRecyclerAdapter
import com.firebase.ui.database.FirebaseRecyclerOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import io.paperdb.Paper

import kotlinx.android.synthetic.main.fragment_balance.*

import java.text.SimpleDateFormat
import java.util.Date

class BalanceFragment3 : Fragment(), View.OnClickListener {
    /**
     * Set in onCreateView and given its adapter at the end of loadRewardList.
     */
    private lateinit var mRecyView: RecyclerView

    var navConroller: NavController? = null
    var database: FirebaseDatabase = FirebaseDatabase.getInstance()
    /**
     * Both references start at the database root and are narrowed to the user's own child in
     * onCreateView, before loadRewardList reads referenceReward.
     */
    var referencePoints: DatabaseReference = database.reference
    var referenceReward: DatabaseReference = database.reference
    private lateinit var userID: String
    lateinit var options: FirebaseRecyclerOptions<RewardData>
    lateinit var adapter: FirebaseRecyclerAdapter<RewardData, RewardAdapterFirebase.ViewHolder>
    /**
     * Checked with isInitialized before use, because reading a lateinit field before assignment
     * throws.
     */
    private lateinit var statelistenerRewards: ValueEventListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val root = inflater.inflate(R.layout.fragment_balance, container, false)
        mRecyView = root.findViewById(R.id.recycle_view_rewards)
        mRecyView.layoutManager = LinearLayoutManager(context)


        // The !! makes the fragment throw when opened with no signed-in user; the uid keys both
        // the points path and the reward path.
        userID = FirebaseAuth.getInstance().currentUser!!.uid
        referencePoints = database.reference.child("PtDB").child(userID)
        referenceReward = database.reference.child("RwDB").child(userID)

        // Paper needs init with a context before book() is used; the cached "list" entry is
        // dropped each time the view is created.
        Paper.init(context)
        Paper.book().delete("list")
        val previousTimeStamp = Paper.book().read("timestamp", 0L)


        val timestampNow = System.currentTimeMillis()

        return root
    }


    /**
     * A fresh adapter and query are built on every start; onPause and onStop stop their listening,
     * and onResume starts it again.
     */
    override fun onStart() {
        super.onStart()
        loadRewardList()
    }

    override fun onStop() {
        Log.d("FIREBASE", "STOP")
        // When no listener was ever assigned to this field, the removal is skipped instead of
        // throwing.
        if (::statelistenerRewards.isInitialized) {
            referenceReward.removeEventListener(statelistenerRewards)
        }
        // adapter exists only after onStart has called loadRewardList, hence the guard.
        if (::adapter.isInitialized) {
            adapter.stopListening()
        }

        super.onStop()
    }

    override fun onPause() {
        Log.d("FIREBASE", "PAUSE")
        if (::statelistenerRewards.isInitialized) {
            referenceReward.removeEventListener(statelistenerRewards)
        }
        if (::adapter.isInitialized) {
            adapter.stopListening()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adapter.startListening()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navConroller = Navigation.findNavController(view)

        // Observing with viewLifecycleOwner ties the subscription to the view, so the text views
        // are not written after the view is destroyed.
        modelOvserver.newPointsData.observe(viewLifecycleOwner, Observer {

            spent = modelOvserver.newPointsData.value!!.s!!
            current = modelOvserver.newPointsData.value!!.b!!
            // Total is spent plus current, so 300 spent and 200 current shows 500 earned.
            total = spent + current

            total_earn_text.text = total.toString()
            spent_text.text = spent.toString()
            current_points_text.text = current.toString()
        })

    }

    override fun onClick(v: View?) {
        when (v!!.id) {

        }
    }

    @SuppressLint("SetTextI18n")
    fun loadRewardList() {

        // Keys sort ascending and limitToLast keeps the tail, so with eight entries keyed k1 to k8
        // only k4 through k8 are listed, lowest key first.
        val firebaseQueryRewards = referenceReward.orderByKey().limitToLast(5)

        options = FirebaseRecyclerOptions.Builder<RewardData>()
            .setQuery(firebaseQueryRewards, RewardData::class.java)
            .build()

        // While listening, the adapter keeps the rows in step with the query, adding, changing and
        // removing them as children under the reward node change.
        adapter = object : FirebaseRecyclerAdapter<RewardData, RewardAdapterFirebase.ViewHolder>(options) {


            // Each row inflates item_reward and wraps it in the ViewHolder from
            // RewardAdapterFirebase.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardAdapterFirebase.ViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_reward, parent, false)
                return RewardAdapterFirebase.ViewHolder(view)
            }

            override fun onBindViewHolder(holder: RewardAdapterFirebase.ViewHolder, position: Int, model: RewardData) {


                // Any p outside 1 to 9 leaves textViewTitle unchanged.
                when (model.p) {
                    1 -> holder.textViewTitle.text = "OfferToro (Offer Completed)"
                    2 -> holder.textViewTitle.text = "AdGate (Offer Completed)"
                    3 -> holder.textViewTitle.text = "AdScend (Offer Completed)"
                    4 -> holder.textViewTitle.text = "ayeT-Studios (Offer Completed)"
                    5 -> holder.textViewTitle.text = "PollFish (Survey Completed)"
                    6 -> holder.textViewTitle.text = "Daily Bonus"
                    7 -> holder.textViewTitle.text = "Video Ad Watched"
                    8 -> holder.textViewTitle.text = "Bonus Code"
                    9 -> holder.textViewTitle.text = "Referral Commission"
                }

                try {
                    val date = Date(model.t!!)
                    // HH is a 24-hour clock, so 14:05 shows as 14:05. Default locale and time zone
                    // apply.
                    val sdf = SimpleDateFormat("dd/MM/yy HH:mm")
                    holder.textViewDate.text = sdf.format(date)

                } catch (nfe: NumberFormatException) {

                    System.out.println("wrong input")
                }

                holder.textViewDetail.text = model.n.toString()
                // The amount gets a plus sign in front, so a value of 50 shows as "+50".
                holder.textViewAmount.text = "+"+model.r

            }

        }

        adapter.startListening()
        adapter.notifyDataSetChanged()
        // Rows appear once the first snapshot for the query arrives, which happens asynchronously
        // after listening starts.
        mRecyView.adapter = adapter


    }


}
