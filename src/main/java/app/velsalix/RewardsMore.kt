/*
 * Lists the signed-in user's reward records from RwDB/<uid> in the Realtime Database. A child
 * listener on the key-ordered node appends each record to listReward, first the existing records
 * and then new ones as they arrive, and refreshes the adapter. listReward is the same list the
 * adapter was built with. The listener is registered in onCreate and removed in onDestroy.
 */
package app.velsalix

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.velsalix.adapter.RewardAdapterFirebase
import app.velsalix.model.RewardData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.ornach.nobobutton.NoboButton

class RewardsMore : AppCompatActivity() {

    private lateinit var mRecyView: RecyclerView
    private lateinit var _USERID: String
    /**
     * The adapter holds this same list object, so rows appear by adding to it and then notifying
     * the adapter.
     */
    private  var listReward = ArrayList<RewardData>()

    var database: FirebaseDatabase = FirebaseDatabase.getInstance();
    var referenceReward: DatabaseReference = database.reference
    private  val linearLayoutManager = LinearLayoutManager(this)

    private lateinit var statelistenerRewards: ValueEventListener
    private lateinit var statelistenerRewardsChild: ChildEventListener

    var adapter: RewardAdapterFirebase = RewardAdapterFirebase(listReward)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rewards_more)

        findViewById<NoboButton>(R.id.backButton_more_rewards).setOnClickListener {
            onBackPressed()
        }


        mRecyView = findViewById(R.id.recycle_view_rewards)
        mRecyView.setHasFixedSize(true)
        // With a reversed layout that stacks from the end, the last element of the list, the one
        // with the highest key, is drawn first at the top.
        linearLayoutManager.setReverseLayout(true)
        linearLayoutManager.setStackFromEnd(true)
        mRecyView.layoutManager = linearLayoutManager

        val mAuth = FirebaseAuth.getInstance()
        _USERID = mAuth.currentUser!!.uid
        // Narrows the reference to RwDB/<uid>. This must run before the listener is attached and
        // before onDestroy uses the same reference.
        referenceReward = referenceReward.child("RwDB").child(_USERID)

        mRecyView.adapter = adapter

        statelistenerRewards = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { }
            override fun onCancelled(error: DatabaseError) { TODO("Not yet implemented") }
        }

        statelistenerRewardsChild = object : ChildEventListener{
            // Called once for each existing child in key order, and again for each later addition.
            // A null value from getValue throws at the !!.
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                val reward = snapshot.getValue(RewardData::class.java)
                listReward.add(reward!!)
                adapter.notifyDataSetChanged()
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) { }
            override fun onChildRemoved(snapshot: DataSnapshot) { }
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) { }
            override fun onCancelled(error: DatabaseError) { }
        }

        // Set path and listener
        referenceReward
            .orderByKey()
            .addChildEventListener(statelistenerRewardsChild)
    }

    override fun onDestroy() {
        // A fresh orderByKey query on the same path matches the one registered in onCreate. This
        // detaches that listener, so no further rewards reach the destroyed activity.
        referenceReward.orderByKey().removeEventListener(statelistenerRewardsChild)
        super.onDestroy()
    }
}
