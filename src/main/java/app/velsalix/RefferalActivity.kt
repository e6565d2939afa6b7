/*
 * Shows the signed-in user's referral link and referral stats, and lets the user copy or share the
 * link. onCreate starts two independent asynchronous jobs. One asks Firebase Dynamic Links to
 * shorten a long link that carries the user id, then shows the result and stores it in copyLink.
 * The other reads earnings and invitation counts from the Realtime Database. The copy and share
 * buttons read copyLink when clicked, so what they send depends on whether shortening has
 * finished.
 */
package app.velsalix

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.firebase.dynamiclinks.ktx.androidParameters
import com.google.firebase.dynamiclinks.ktx.component1
import com.google.firebase.dynamiclinks.ktx.component2
import com.google.firebase.dynamiclinks.ktx.dynamicLink
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.dynamiclinks.ktx.shortLinkAsync
import com.google.firebase.ktx.Firebase
import com.ornach.nobobutton.NoboButton

/**
 * This is top-level, so it is shared by every instance and survives the activity. It holds the
 * short link created for this screen; until one succeeds, copy and share send an empty text.
 */
var copyLink = ""
class RefferalActivity : AppCompatActivity() {

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refferal)

        // Both calls return before their results arrive; the text views are filled in later by the
        // task listeners.
        createDynamicLink_Basic()
        updatedRefData()

        findViewById<NoboButton>(R.id.web_view_back).setOnClickListener {
            onBackPressed()
        }

        findViewById<NoboButton>(R.id.copyButton).setOnClickListener {
            val clipboard: ClipboardManager =
                getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData = ClipData.newPlainText("label", copyLink)
            clipboard.setPrimaryClip(clip)

            Toast.makeText(applicationContext, " Copied to clipboard", Toast.LENGTH_LONG).show()
        }

        findViewById<NoboButton>(R.id.shareYouLinkButton).setOnClickListener {
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, copyLink)
                type = "text/plain"
            }

            // A chooser lets the user pick the receiving app each time instead of using a saved
            // default.
            val shareIntent = Intent.createChooser(sendIntent, null)
            startActivity(shareIntent)
        }
    }

    /**
     * Reads ref/<uid>/p into the earnings label and ref/<uid>/total into the invitation label with
     * one-shot get calls. A missing node leaves the label's layout text in place, and failures are
     * ignored.
     */
    fun updatedRefData() {
        val database: FirebaseDatabase = FirebaseDatabase.getInstance();
        val mAuth = FirebaseAuth.getInstance()
        // A signed-in user is required; otherwise the !! throws.
        val userId: String = mAuth.currentUser!!.uid
        val referenceEarningsRef = database.reference.child("ref").child(userId).child("p")
        val referenceTotalInvitation = database.reference.child("ref").child(userId).child("total")

        referenceEarningsRef.get().addOnSuccessListener {
            if (it.exists()) {
                findViewById<TextView>(R.id.referral_earning_text).text = it.value.toString()
            }
        }.addOnFailureListener {
        }

        referenceTotalInvitation.get().addOnSuccessListener {
            if (it.exists()) {
                findViewById<TextView>(R.id.referral_number_text).text = it.value.toString()
            }
        }.addOnFailureListener {
        }
    }

    fun  createDynamicLink_Basic() {
        val userId = FirebaseAuth.getInstance().uid
        // Cleared before the request so that a link from an earlier instance is not copied before
        // this user's link arrives.
        copyLink = ""
        val deepLink = "https://get.rewards-link.example/?link=https://rewards-link.example/policy.html&apn=app.velsalix?invitedby="+userId

        val dynamicLink =
            "https://get.rewards-link.example?apn=app.velsalix&link=https://get.rewards-link.example?invitedby="+userId+"&st=MYREFLINK&sd=Rewards Coins 150"

        val dynamicLinkUri = Firebase.dynamicLinks.dynamicLink {
            link = Uri.parse(deepLink)
            domainUriPrefix = "https://get.rewards-link.example"
            // Open links with this app on Android
            androidParameters("app.velsalix") { }
        }.uri

       // SHORT asks for the shortest available suffix. On success the link is shown and stored for
       // copy and share; on failure a toast appears and copyLink stays empty.
       Firebase.dynamicLinks.shortLinkAsync(ShortDynamicLink.Suffix.SHORT) {
            longLink = Uri.parse(dynamicLink)
        }.addOnSuccessListener {
            // Short link created
            val shortLink = it.shortLink
            val flowchartLink = it.previewLink
            findViewById<TextView>(R.id.textViewRefLink).text = shortLink.toString()
           copyLink = shortLink.toString()
        }.addOnFailureListener {
            Toast.makeText(applicationContext, "Could not create your link", Toast.LENGTH_LONG).show()
        }
    }
}
