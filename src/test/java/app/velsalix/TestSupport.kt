package app.velsalix

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** What the tests play of the Google account picker and the server, and how they read screens. */
object TestSupport {
    /** The account photo: a resource of the app's own, so that loading it needs no network. */
    private const val PHOTO = "android.resource://app.velsalix/drawable/logo_velsalix"

    /** An unsigned Google ID token with the claims the sign-in reads. */
    fun idToken(uid: String, name: String, email: String): String {
        fun part(json: String) = Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val claims = JSONObject().put("sub", uid).put("name", name).put("email", email)
            .put("picture", PHOTO)
        return part("{\"alg\":\"none\"}") + "." + part(claims.toString()) + "."
    }

    /** The picker's answer to LoginActivity's request: the chosen account. */
    fun pickerAnswer(uid: String, name: String, email: String): Intent {
        val account = GoogleSignInAccount.zaa(uid, idToken(uid, name, email), email, name, null, null,
            Uri.parse(PHOTO), 3600L, uid, HashSet())
        return Intent().putExtra("googleSignInAccount", account)
    }

    /** Opens the login screen, taps the sign-in button and picks the account. */
    fun signIn(uid: String, name: String = "Test User", email: String = "$uid@example.com", intent: Intent? = null): LoginActivity {
        val controller = if (intent == null) Robolectric.buildActivity(LoginActivity::class.java)
        else Robolectric.buildActivity(LoginActivity::class.java, intent)
        val login = controller.setup().get()
        idle()
        login.findViewById<View>(R.id.save_button).performClick()
        val request = shadowOf(login).nextStartedActivityForResult
        shadowOf(login).nextStartedActivity
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, pickerAnswer(uid, name, email))
        idle()
        return login
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Signs in and opens one tab of MainActivity. */
    fun openTab(uid: String, tab: Int): MainActivity {
        val main = next(signIn(uid), MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = tab
        idle()
        return main
    }

    /** The row of a RecyclerView whose view id shows the given text. */
    fun row(recycler: RecyclerView, id: Int, text: String): View =
        (0 until recycler.childCount).map { recycler.getChildAt(it) }.first { it.findViewById<TextView>(id).text.toString() == text }

    fun write(path: String, value: Any?) {
        FirebaseDatabase.getInstance().reference.child(path).setValue(value)
        idle()
    }

    fun read(path: String): DataSnapshot = FirebaseDatabase.getInstance().reference.child(path).get().result

    /** The texts of the shown TextViews under view, top to bottom. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).map { view.getChildAt(it) }.sortedBy { it.top }.flatMap { texts(it) }
        else -> emptyList()
    }

    /** The texts of each row a RecyclerView shows, top row first. */
    fun rows(recycler: RecyclerView): List<List<String>> =
        (0 until recycler.childCount).map { recycler.getChildAt(it) }.sortedBy { it.top }.map { texts(it) }

    /** A time-ordered key like the backend's, for the row made at time t. */
    fun key(t: Long) = String.format("-%013d0000", t)

    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val started = shadowOf(from).nextStartedActivity
        require(started.component?.className == type.name) { "Started $started, not ${type.name}" }
        val activity = Robolectric.buildActivity(type, started).setup().get()
        idle()
        return activity
    }
}
