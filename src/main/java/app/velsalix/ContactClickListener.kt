package app.velsalix

import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.fragment.app.Fragment

/**
 * Opens a mail chooser addressed to support, as the ban sheet of the login screen does.
 */
class ContactClickListener(private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:contact@site.example")
        fragment.startActivity(Intent.createChooser(intent, "Send feedback"))
    }
}
