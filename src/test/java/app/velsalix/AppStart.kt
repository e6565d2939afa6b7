package app.velsalix

import android.view.View
import app.velsalix.TestSupport.idle
import app.velsalix.TestSupport.next
import app.velsalix.TestSupport.signIn
import app.velsalix.TestSupport.texts
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app under Robolectric, the way README shows: the login screen, the Google account
 * given by -Duid, -Dname and -Demail picked in the picker, then each tab of MainActivity. It prints
 * what each screen shows. Surefire leaves it out of the test run unless -Dtest names it.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val uid = System.getProperty("uid", "demo-user-1")
        val name = System.getProperty("name", "Demo User")
        val email = System.getProperty("email", "$uid@example.com")

        val shown = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idle()
        show("Login screen", texts(shown.window.decorView))
        shown.finish()

        val login = signIn(uid, name, email)
        println("Signed in as ${FirebaseAuth.getInstance().currentUser?.displayName} <${FirebaseAuth.getInstance().currentUser?.email}> ($uid)")
        val main = next(login, MainActivity::class.java)
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        for ((tab, title) in listOf(R.id.balanceFragment to "Balance", R.id.shopFragment to "Shop", R.id.profileFragment to "Profile")) {
            tabs.selectedItemId = tab
            idle()
            show("MainActivity, $title tab", texts(main.findViewById<View>(R.id.nav_host_fragment)))
        }
    }

    private fun show(screen: String, lines: List<String>) {
        println("== $screen ==")
        lines.filter { it.isNotBlank() }.forEach { println("  $it") }
    }
}
