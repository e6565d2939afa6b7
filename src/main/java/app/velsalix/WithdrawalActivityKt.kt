@file:JvmName("WithdrawalActivityKt")

package app.velsalix

import androidx.recyclerview.widget.RecyclerView

import app.velsalix.adapter.WithdrawalAdapterFirebase

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

/**
 * These are top-level, so a single instance is shared by the whole process and outlives any one
 * activity.
 */
lateinit var mRecyView: RecyclerView
lateinit var statelistenerCoins: ValueEventListener

var database: FirebaseDatabase = FirebaseDatabase.getInstance()
var myList = ArrayList<String>()
var ref : DatabaseReference = database.reference
/**
 * Wraps myList itself, so additions appear after notifyDataSetChanged.
 */
var adapter = WithdrawalAdapterFirebase(myList)
