/*
 * Declares package-level state: a root database reference, plus a file-private listener, a video
 * count starting at 0 and a user id.
 */
package app.velsalix

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

var reference: DatabaseReference = database.getReference()

private lateinit var statelistener: ValueEventListener

private var videos = 0L

private lateinit var userID: String
