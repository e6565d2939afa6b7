/*
 * Shows the signed-in user's balance screen: a short list of the latest reward records, a short
 * list of history records, and spent, current and total point counts. onCreateView sets up both
 * lists and seeds history with example rows shown faded. It then attaches child listeners under
 * RwDB and His for the user id; each new child is appended, saved with Paper and trimmed to the
 * newest four rewards or three history rows. The listeners are kept in top-level properties so
 * onDestroyView can detach them by rebuilding the same queries. onViewCreated observes the points
 * data and writes the three counts into text views.
 */
package app.velsalix

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.velsalix.adapter.HistoryAdapterFirebase
import app.velsalix.adapter.RewardAdapterFirebase
import app.velsalix.model.HistoryData
import app.velsalix.model.RewardData

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.ornach.nobobutton.NoboButton
import com.safedk.android.utils.Logger

import io.paperdb.Paper

/**
 * Top-level, so one value is shared by every BalanceFragment instance, and each onCreateView that
 * takes the first branch overwrites it.
 */
lateinit var statelistenerHistory: ValueEventListener

/**
 * Assigned in onCreateView's first branch and detached in onDestroyView; reading it before
 * assignment throws UninitializedPropertyAccessException.
 */
lateinit var statelistenerHistoryChild: ChildEventListener

lateinit var statelistenerRewards: ValueEventListener

lateinit var statelistenerRewardsChild: ChildEventListener

class BalanceFragment: Fragment(), View.OnClickListener {
    private var navConroller: NavController? = null
    fun getNavConroller(): NavController? {
        return navConroller
    }
    fun setNavConroller(navConroller: NavController?) {
        this.navConroller = navConroller
    }

    /**
     * Uid of the current Firebase user, set in onCreateView and reused in onDestroyView to rebuild
     * the query paths.
     */
    lateinit var _USERID: String

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_balance, container, false)
        val mrootref = FirebaseDatabase.getInstance().reference
        val mScoreHistoryRef = FirebaseDatabase.getInstance().reference
        val mScoreRewardsRef = FirebaseDatabase.getInstance().reference

        var list: ArrayList<RewardData> = ArrayList()
        var listhist: ArrayList<HistoryData> = ArrayList()

        var mAdapterRewards = RewardAdapterFirebase(list) // Создать объект адаптера
        var mAdapterHistory = HistoryAdapterFirebase(listhist) // Создать объект адаптера

        val linearLayoutManager = LinearLayoutManager(context)
        val linearLayoutManager2 = LinearLayoutManager(context)

        val mrecycler: RecyclerView = root.findViewById(R.id.recycle_view_rewards)
        mrecycler.setHasFixedSize(true)
        linearLayoutManager.reverseLayout = true
        linearLayoutManager.stackFromEnd = true
        mrecycler.layoutManager = linearLayoutManager

        val mrecycler2: RecyclerView = root.findViewById(R.id.recycle_view_history)
        mrecycler2.setHasFixedSize(true)
        linearLayoutManager2.reverseLayout = true
        linearLayoutManager2.stackFromEnd = true
        mrecycler2.layoutManager = linearLayoutManager2

        val user = FirebaseAuth.getInstance().currentUser
        // The !! throws NullPointerException when no user is signed in, so this screen must only
        // be shown after authentication.
        _USERID = user!!.uid

        val userReferenceScores = mrootref.child("PtDB").child(_USERID)

        Paper.init(context)
        // destroy empties the default Paper book, so each key read later in this call falls back
        // to its default until it is written again.
        Paper.book().destroy()

        // Placeholder fade for the example history: invisible during the 2 s offset, then rising
        // to 8% opacity over 5 s; fillAfter keeps it at that faint level.
        val anim = AlphaAnimation(0.0f, 0.08f)
        anim.duration = 5000
        anim.startOffset = 2000
        anim.fillAfter = true

        // With the book emptied above, this returns the default 0L, so passedTime equals
        // currentTimeMillis, which is positive, and the first branch runs.
        val lastTimeStamp = Paper.book().read("timestamp", 0L)
        val currentTimestamp: Long = System.currentTimeMillis()
        val passedTime: Long = currentTimestamp - lastTimeStamp
        if (passedTime > 0) {
            Paper.book().write("timestamp", currentTimestamp)
            // The child listener below notifies this adapter, since it captures the
            // mAdapterRewards variable after this assignment.
            mAdapterRewards = RewardAdapterFirebase(list) // Создать объект адаптера
            mrecycler.adapter = mAdapterRewards // Присвоить адаптер recycler-view

            // Заполнить адаптер данными из массива
            listhist.addAll(HistoryData.exampleTransactionList.exampleHistory)
            mAdapterHistory = HistoryAdapterFirebase(listhist) // Создать объект адаптера
            mrecycler2.adapter = mAdapterHistory // Присвоить адаптер recycler-view
            mrecycler2.startAnimation(anim)

            val userReferenceRewards = mScoreRewardsRef.child("RwDB").child(_USERID)
            statelistenerRewards = object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {}
                override fun onDataChange(snapshot: DataSnapshot) {}
            }
            statelistenerRewardsChild = object : ChildEventListener {
                override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                    Log.d("ATTAc", "Attached")
                    // The !! throws if the snapshot holds no data.
                    val rewardTempData: RewardData = snapshot.getValue(RewardData::class.java)!!
                    list.add(rewardTempData)
                    // The list is saved before trimming, so the stored copy can hold five entries
                    // at the moment a fifth arrives.
                    Paper.book().write("list", list)
                    // Worked case: four initial children fill the list, a fifth new key makes size
                    // 5, and index 0, the earliest added, is dropped, leaving 4 to match the query
                    // limit.
                    if (list.size > 4) {
                        list.removeAt(0)
                    }
                    mAdapterRewards.notifyDataSetChanged()
                }

                override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {}
                override fun onChildRemoved(snapshot: DataSnapshot) {}
                override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
                override fun onCancelled(databaseError: DatabaseError) {}
            }
            // orderByKey with limitToLast(4) first delivers the four highest keys in ascending
            // order, then fires for each child that enters that window.
            userReferenceRewards.orderByKey().limitToLast(4).addChildEventListener(statelistenerRewardsChild)

            val userReference = mScoreHistoryRef.child("His").child(_USERID)
            statelistenerHistory = object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {}
                override fun onDataChange(snapshot: DataSnapshot) {}
            }
            statelistenerHistoryChild = object : ChildEventListener {
                override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                    // Turning off fillAfter on the faint placeholder and starting a full 0 to 1
                    // fade lets the list reach full opacity once real data arrives.
                    anim.fillAfter = false
                    val anim3 = AlphaAnimation(0.0f, 1.0f)
                    anim3.duration = 2000
                    anim3.startOffset = 0
                    anim3.fillAfter = false
                    mrecycler2.startAnimation(anim3)
                    // listhist[0] needs a non-empty list. On the first real record the list still
                    // holds the example seed, and when its first entry is named "Example (BTC)" it
                    // is cleared, so example rows are dropped before real rows are added.
                    if (listhist[0].n == "Example (BTC)") {
                        listhist.clear()
                    }
                    val historyTempData: HistoryData = snapshot.getValue(HistoryData::class.java)!!
                    listhist.add(historyTempData)
                    Paper.book().write("listHistory", listhist)
                    // Keeps the three latest rows: a fourth add makes size 4 and drops index 0.
                    if (listhist.size > 3) {
                        listhist.removeAt(0)
                    }
                    mAdapterHistory.notifyDataSetChanged()
                }

                override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {}
                override fun onChildRemoved(snapshot: DataSnapshot) {}
                override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
                override fun onCancelled(databaseError: DatabaseError) {}
            }
            // Same key ordering as the rewards query, but limited to the last three keys to match
            // the trim above.
            userReference.orderByKey().limitToLast(3).addChildEventListener(statelistenerHistoryChild)
        } else {
            val anim2 = AlphaAnimation(1.0f, 1.0f)
            anim.duration = 0
            anim.startOffset = 0
            anim.fillAfter = true

            // Restores the lists the listeners saved under "list" and "listHistory"; no database
            // listeners are attached on this path.
            list = Paper.book().read<ArrayList<RewardData>>("list")
            mrecycler.adapter = RewardAdapterFirebase(list)

            listhist = Paper.book().read<ArrayList<HistoryData>>("listHistory")
            val mAdapterHistoryPaper = HistoryAdapterFirebase(listhist)
            mrecycler2.adapter = mAdapterHistoryPaper
            mrecycler2.startAnimation(anim2)
        }

        // Each button starts a separate activity, using the fragment's context at click time.
        val moreRewards = root.findViewById<NoboButton>(R.id.more_rewards_button)
        moreRewards.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val in_main = Intent(context, RewardsMore::class.java)
                Logger.d("SafeDK-Special|SafeDK: Call> Lapp/velsalix/BalanceFragment;->startActivity(Landroid/content/Intent;)V")
                startActivity(in_main)
            }
        })

        val moreTrans = root.findViewById<NoboButton>(R.id.btn_show_more_transactions)
        moreTrans.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val in_main = Intent(context, MoreHistoryActivity::class.java)
                Logger.d("SafeDK-Special|SafeDK: Call> Lapp/velsalix/BalanceFragment;->startActivity(Landroid/content/Intent;)V")
                startActivity(in_main)
            }
        })

        return root
    }

    override fun onClick(v: View) {
        when (v.id) {
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroyView() {
        val root = FirebaseDatabase.getInstance().reference
        // Removal rebuilds the same path, ordering and limit used at registration, because
        // Firebase matches a listener to its query by those parameters.
        root.child("RwDB").child(_USERID).orderByKey().limitToLast(4).removeEventListener(statelistenerRewardsChild)
        root.child("His").child(_USERID).orderByKey().limitToLast(3).removeEventListener(statelistenerHistoryChild)
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws IllegalStateException if the view is not hosted inside a NavHost.
        navConroller = Navigation.findNavController(view)
        // Bound to viewLifecycleOwner, so callbacks stop when the view is destroyed and
        // requireView below has a view to return.
        modelOvserver.getNewPointsData().observe(viewLifecycleOwner, object : Observer<Any?> {
            override fun onChanged(o: Any?) {
                // The value and both its s and b must be non-null or the assertion throws.
                spent = modelOvserver.getNewPointsData().value!!.s!!
                current = modelOvserver.getNewPointsData().value!!.b!!
                // For example, s = 30 and b = 70 give total 100; each number is shown through
                // string concatenation with an empty string.
                total = spent + current
                val totalEarnTextview = requireView().findViewById<TextView>(R.id.total_earn_text)
                totalEarnTextview.text = "" + total
                val spendTextview = requireView().findViewById<TextView>(R.id.spent_text)
                spendTextview.text = "" + spent
                val currentPointsTextview = requireView().findViewById<TextView>(R.id.current_points_text)
                currentPointsTextview.text = "" + current
            }
        })

    }
}
