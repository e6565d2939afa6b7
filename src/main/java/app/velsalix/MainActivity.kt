/*
 * Keeps the signed-in user's points and the coin list in top-level state that every tab reads, and
 * sets up the bottom navigation over the nav host. onCreate attaches two Realtime Database
 * listeners: one on PtDB/<uid> that pushes each parsed snapshot into modelOvserver's LiveData, and
 * one on Shop/Coin that rebuilds the shared list. onDestroy detaches both listeners. The top-level
 * values outlive the activity, so a new MainActivity starts from whatever the previous one left in
 * them.
 */
package app.velsalix

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI

import app.velsalix.model.PointsData
import app.velsalix.model.ShopData

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

/**
 * Shared by the tabs: the points of the signed-in user as MainActivity last received them, the
 * figures the balance tab derives from them, and the coins on offer from Shop/Coin.
 */
val modelOvserver = PointsObserver()
var spent: Long = 0
var current: Long = 0
var total: Long = 0
/**
 * Rebuilt from scratch on every Shop/Coin snapshot, so it always holds exactly the children of the
 * latest snapshot.
 */
val list = ArrayList<ShopData>()

class MainActivity : AppCompatActivity() {

    private lateinit var userReferencePoints: DatabaseReference
    private lateinit var statelistenerPoints: ValueEventListener
    private lateinit var statelistenerShop: ValueEventListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The bottom menu's item ids are the destinations of the nav graph, balance first.
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        NavigationUI.setupWithNavController(findViewById<BottomNavigationView>(R.id.bottom_navigation), navHost.navController)

        // The `!!` means this activity must only be started after sign-in; with no current user it
        // throws here.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        userReferencePoints = ref.child("PtDB").child(uid)
        statelistenerPoints = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // When the node is absent or parses to null, the elvis `return` leaves the
                // function before the assignment, so observers keep the last points rather than
                // receiving null.
                modelOvserver.newPointsData.value = snapshot.getValue(PointsData::class.java) ?: return
            }

            override fun onCancelled(error: DatabaseError) {}
        }
        userReferencePoints.addValueEventListener(statelistenerPoints)

        statelistenerShop = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Each snapshot carries the whole Coin node, so clearing first keeps one entry per
                // coin instead of appending a copy of every coin on each change.
                list.clear()
                for (coin in snapshot.children) {
                    // A child that does not map to ShopData makes `!!` throw inside the callback.
                    list.add(coin.getValue(ShopData::class.java)!!)
                }
            }

            override fun onCancelled(error: DatabaseError) {}
        }
        ref.child("Shop").child("Coin").addValueEventListener(statelistenerShop)
    }

    override fun onDestroy() {
        // Detaching before super.onDestroy stops later database changes from writing into the
        // shared state for an activity that is gone.
        userReferencePoints.removeEventListener(statelistenerPoints)
        // A new reference to the same Shop/Coin path is built here; it must name exactly the path
        // used when the listener was added.
        ref.child("Shop").child("Coin").removeEventListener(statelistenerShop)
        super.onDestroy()
    }
}
