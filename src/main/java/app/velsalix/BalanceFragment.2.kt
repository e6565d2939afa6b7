package app.velsalix

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.ValueEventListener

/**
 * Reading any of these before assignment throws UninitializedPropertyAccessException.
 */
lateinit var statelistenerHistory: ValueEventListener

lateinit var statelistenerHistoryChild: ChildEventListener

lateinit var statelistenerRewards: ValueEventListener

lateinit var statelistenerRewardsChild: ChildEventListener
