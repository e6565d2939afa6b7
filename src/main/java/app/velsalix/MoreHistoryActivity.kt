/*
 * Lists every withdrawal stored under His/<uid> for the signed-in user, with a back button that
 * leaves the screen. A child listener ordered by key appends each record to listHistory, which the
 * adapter reads directly, and then refreshes the whole adapter. The list is laid out in reverse,
 * so the last record appended is drawn at the top. The listener is attached in onCreate and
 * removed in onDestroy.
 */
package app.velsalix

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.velsalix.adapter.MoreHistoryAdapterFirebase
import app.velsalix.model.HistoryData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.ornach.nobobutton.NoboButton

/**
 * Every withdrawal of the signed-in user from His/<uid>, newest first.
 */
class MoreHistoryActivity : AppCompatActivity() {

    private val listHistory = ArrayList<HistoryData>()
    /**
     * The adapter gets this same list instance, so appending to listHistory and notifying is all
     * it takes to show a new row.
     */
    private val adapter = MoreHistoryAdapterFirebase(listHistory)
    private lateinit var referenceHistory: DatabaseReference
    private lateinit var statelistenerHistoryChild: ChildEventListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_history)

        findViewById<NoboButton>(R.id.back_btn).setOnClickListener {
            onBackPressed()
        }

        val mRecyView = findViewById<RecyclerView>(R.id.recycle_view_history)
        val linearLayoutManager = LinearLayoutManager(this)
        // As in RewardsMore, the highest key, the newest withdrawal, is drawn at the top.
        linearLayoutManager.reverseLayout = true
        // Used together with reverseLayout so the list starts at the newest row;
        // AllRewardsAndWithdrawalsTest expects the BTC record with the higher key above the LTC
        // one.
        linearLayoutManager.stackFromEnd = true
        mRecyView.layoutManager = linearLayoutManager
        mRecyView.adapter = adapter

        referenceHistory = database.reference.child("His").child(FirebaseAuth.getInstance().currentUser!!.uid)
        statelistenerHistoryChild = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                // Fires once for each existing child in ascending key order and then once per
                // later addition, so appending keeps listHistory oldest-to-newest; a child that
                // does not map to HistoryData makes `!!` throw.
                listHistory.add(snapshot.getValue(HistoryData::class.java)!!)
                // The whole data set is refreshed, so every visible row is rebound on each
                // addition.
                adapter.notifyDataSetChanged()
            }

            // Only additions reach listHistory; edits or deletions of entries already shown leave
            // the rows as they are.
            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) { }
            override fun onChildRemoved(snapshot: DataSnapshot) { }
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) { }
            override fun onCancelled(error: DatabaseError) { }
        }
        referenceHistory.orderByKey().addChildEventListener(statelistenerHistoryChild)
    }

    override fun onDestroy() {
        // Once removed, additions under His/<uid> no longer append to listHistory.
        referenceHistory.removeEventListener(statelistenerHistoryChild)
        super.onDestroy()
    }
}
