/*
 * Lists the keys under Shop/Coin in the realtime database. The list, adapter, recycler reference
 * and listener are top-level values, so they are shared and outlive any single activity instance.
 * onCreate attaches the shared adapter and registers the listener, which rebuilds myList on every
 * change. onDestroy removes that same listener object.
 */
package app.velsalix

import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.velsalix.adapter.WithdrawalAdapterFirebase

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.ornach.nobobutton.NoboButton

lateinit var mRecyView: RecyclerView
lateinit var statelistenerCoins: ValueEventListener

var database: FirebaseDatabase = FirebaseDatabase.getInstance()
var myList = ArrayList<String>()
var ref : DatabaseReference = database.reference
var adapter = WithdrawalAdapterFirebase(myList)

class WithdrawalActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_withdrawal_list)


        val linearLayoutManager = LinearLayoutManager(this)

        val userRef = ref.child("Shop").child("Coin")

        mRecyView = findViewById<RecyclerView>(R.id.recycle_view_withdrawal)

        // The recycler's own size does not depend on its contents, so item changes do not force a
        // new layout of the recycler itself.
        mRecyView.setHasFixedSize(true)

        linearLayoutManager.reverseLayout = true
        linearLayoutManager.stackFromEnd = true
        mRecyView.layoutManager = linearLayoutManager
        val fadeIn = AlphaAnimation(0.0F, 1.0F)
        fadeIn.duration = 2500

        // The fade waits 300 ms and then runs for 2500 ms, so the list is fully visible about 2.8
        // s after start.
        fadeIn.startOffset = 300
        fadeIn.fillAfter = false

        mRecyView.startAnimation(fadeIn)
        mRecyView.adapter = adapter

        val backButton = findViewById<NoboButton>(R.id.back_btn)
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
              onBackPressed()
            }
        })

        statelistenerCoins = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Clearing first makes each snapshot replace the list instead of appending to it.
                // Only child keys are kept and their values are ignored, so two children give two
                // rows.
                myList.clear()
                for (ds in dataSnapshot.children) {
                    myList.add(ds.key.toString())

                }
                adapter.notifyDataSetChanged()
            }

            override fun onCancelled(databaseError: DatabaseError) {
                // On a cancelled read the list keeps its last contents and only a short message is
                // shown.
                Toast.makeText(this@WithdrawalActivity, "Could not load the coins", Toast.LENGTH_SHORT).show()
            }
        }



        userRef.addValueEventListener(statelistenerCoins)
        myList.clear()
    }

    override fun onDestroy() {
        // The listener must be removed from the same path with the same object, or database
        // updates keep arriving after the activity is gone.
        ref.child("Shop").child("Coin").removeEventListener(statelistenerCoins)
        super.onDestroy()
    }



}
