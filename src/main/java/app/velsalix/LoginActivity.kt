/*
 * Signs the user in with Google, then with Firebase Auth, then registers the session through the
 * login2 callable function before opening MainActivity. onCreate checks for an immediate in-app
 * update, stores a referral id from a dynamic link, starts an HTTP lookup whose JSON replaces ips,
 * and wires the sign-in button and the policy links. The sign-in result comes back through
 * onActivityResult and goes to firebaseAuthWithGoogle. login() then sends device, locale, account,
 * referral and ips data to the server. The server's code decides the outcome: 200 or 201 opens
 * MainActivity, and 301 shows a banned sheet with the returned text.
 */
package app.velsalix

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.appsflyer.AppsFlyerLib
import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.FirebaseFunctionsException
import com.google.firebase.functions.HttpsCallableResult
import com.ornach.nobobutton.NoboButton

import io.paperdb.Paper

import java.io.IOException
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Collections
import java.util.Locale
import java.util.TimeZone

import com.onesignal.OneSignal

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

/**
 * Request code for the immediate update flow, used in both onCreate and onResume.
 */
private const val UPDATE_REQUEST_CODE = 123

class LoginActivity : AppCompatActivity()  {

    /**
     * Must differ from UPDATE_REQUEST_CODE, the request code used for the update flow;
     * onActivityResult only handles this one.
     */
    var RC_SIGN_IN : Int = 0

    var googleSignInClient: GoogleSignInClient? = null

    /**
     * Assigned in onCreate; onStart also reads it, which works because onCreate always runs first.
     */
    private lateinit var auth: FirebaseAuth

    var appUpdateManager: AppUpdateManager? = null

    /**
     * Assigned again on each login() call.
     */
    private lateinit var functions: FirebaseFunctions

    /**
     * Starts in onCreate as a default object whose status is fail. proxyCheck replaces it with the
     * parsed response when its request succeeds, and login() sends whichever object is current at
     * that moment.
     */
    lateinit  var ips:JSONObject

    var dim: Float = 0.5F

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        Paper.init(this)

        appUpdateManager = AppUpdateManagerFactory.create(this)

        // Runs once on creation: an immediate update starts only when one is available and that
        // update type is allowed; otherwise the screen carries on to sign-in.
        appUpdateManager!!.appUpdateInfo.addOnSuccessListener{  appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(IMMEDIATE)
            ) {
                appUpdateManager!!.startUpdateFlowForResult(
                    appUpdateInfo,
                    IMMEDIATE,
                    this,
                    UPDATE_REQUEST_CODE
                )
            }
        }

        // Carries the same field names the lookup requests, so the server receives the same shape
        // when the lookup has not succeeded.
        ips  = JSONObject("{\n" +
                "    \"status\":fail,\n" +
                "    \"country\":\"\",\n" +
                "    \"countryCode\":\"\",\n" +
                "    \"hosting\":\"\",\n" +
                "    \"isp\":\"\",\n" +
                "    \"mobile\":\"\",\n" +
                "    \"org\":\"\",\n" +
                "    \"proxy\":\"\",\n" +
                "    \"query\":\"fail\",\n" +
                "    \"timezone\": \"\"\n" +
                "    }")

        // The referral is stored only when the asynchronous link lookup succeeds, so login() sees
        // it only if that lookup has finished by then.
        getDynamicLink()

        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()

        googleSignInClient = GoogleSignIn.getClient(this, gso)

        auth = FirebaseAuth.getInstance()

        // An already signed-in user is sent straight into the Google sign-in flow again, so the
        // login callable still runs with a fresh token.
        if (auth.currentUser != null){
            signIn()
        }

        proxyCheck()

        val policyText = SpannableString("By signing up you accept to our Privacy Policy and Terms of Service.")

        findViewById<NoboButton>(R.id.save_button).setOnClickListener {
            signIn()
        }

        // Offsets count characters of policyText: 32 to 46 covers exactly "Privacy Policy" and 51
        // to 67 covers "Terms of Service", so changing the sentence means recounting both ranges.
        policyText.setSpan(object: ClickableSpan(){
            override fun onClick(p0: View) {
                val i = Intent(this@LoginActivity,PolicyActivity::class.java)
                i.putExtra("url","https://site.example/policy.html")
                startActivity(i)
            }
        },32,46,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        policyText.setSpan(object: ClickableSpan(){
            override fun onClick(p0: View) {
                val i = Intent(this@LoginActivity,PolicyActivity::class.java)
                i.putExtra("url","https://site.example/terms.html")
                startActivity(i)
            }
        },51,67,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.policyTextView).text = policyText

        // Without LinkMovementMethod, taps on the text would not reach the ClickableSpans.
        findViewById<TextView>(R.id.policyTextView).movementMethod = LinkMovementMethod.getInstance()
    }


    private fun signIn() {
        // If the client is null, nothing happens.
        val signInIntent = googleSignInClient?.signInIntent ?: return
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the sign-in code is handled here; update-flow results go only to super.
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // A failed or cancelled Google sign-in raises ApiException, which is caught and
                // ignored, leaving the sign-in button as it was.
                val account = task.getResult(ApiException::class.java)!!
                firebaseAuthWithGoogle(account.idToken!!)
            } catch (e: ApiException) {
            }
        }
    }

    private fun firebaseAuthWithGoogle(idToken: String) {

        val credential = GoogleAuthProvider.getCredential(idToken, null)

        // The button is hidden and the spinner shown until the flow ends. Only a failed callable
        // and the 301 banned sheet restore them.
        findViewById<NoboButton>(R.id.save_button).visibility = View.INVISIBLE
        findViewById<SpinKitView>(R.id.spin_kit_login).visibility = View.VISIBLE

        auth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {

                    // Captured before the callable so the OneSignal external id can be set when it
                    // returns.
                    val uid = auth.currentUser!!.uid

                    login().addOnCompleteListener(OnCompleteListener<HashMap<String, Any>> { task ->
                        if (!task.isSuccessful) {

                            findViewById<NoboButton>(R.id.save_button).visibility = View.VISIBLE
                            findViewById<SpinKitView>(R.id.spin_kit_login).visibility = View.INVISIBLE

                            val e = task.exception
                            if (e is FirebaseFunctionsException) {
                                val code = e.code
                                val details = e.details
                            }
                            return@OnCompleteListener
                        }
                        val i = Intent(this, MainActivity::class.java)
                        val result = task.result
                        // The external id is set for any successful callable result, before the
                        // code is checked. Codes other than 200, 201 and 301 leave the spinner
                        // showing and the activity open.
                        OneSignal.setExternalUserId(uid)
                        if (result!!["code"] == 200) {
                            startActivity(i)
                            finish()
                        }else if (result["code"] == 201){
                            startActivity(i)
                            finish()
                        }else if (result["code"] == 301){
                            bannedBottom("${result["body"]}")
                        }
                    })
                }
                else {
                    Log.w("FIREBASE", "signInWithCredential:failure", task.exception)
                }
            }
    }

    /**
     * Shows the server's message in a bottom sheet and restores the sign-in button so the user can
     * try again. The sheet's button opens a chooser for a mail app.
     */
    fun bannedBottom(string: String){
        val dialog = BottomSheetDialog(findViewById<View>(R.id.view).context,R.style.BottomSheetDialog)

        val sheetView = LayoutInflater.from(findViewById<View>(R.id.view).context).inflate(R.layout.bottom_sheet_dialog_banned,null)

        findViewById<NoboButton>(R.id.save_button).visibility = View.VISIBLE
        findViewById<SpinKitView>(R.id.spin_kit_login).visibility = View.INVISIBLE

        sheetView.findViewById<TextView>(R.id.banned_text).text = string

        sheetView.findViewById<MaterialButton>(R.id.contact_banned).setOnClickListener {
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:contact@site.example")
            startActivity(Intent.createChooser(intent, "Send feedback"))
        }

        dialog.setContentView(sheetView)

        dialog.show()

    }

    /**
     * Builds the payload for the login2 callable and returns a task that completes with the
     * response data cast to a map.
     */
    fun login(): Task<HashMap<String, Any>> {

        // String templates turn null into the text "null". With no stored referral, invitedby is
        // "noref"; with no SIM or network country, sim becomes "null".
        val invitedby = "${getDefaults("invitedby")}"
        val device  = Build.MODEL
        val sdk  = Build.VERSION.SDK_INT
        val sim  = "${getUserCountry(this)}"
        val lang = Locale.getDefault().displayLanguage
        val name = auth.currentUser!!.displayName
        val email = "${auth.currentUser?.email}"
        val image = auth.currentUser!!.photoUrl!!.toString()
        val dzone = TimeZone.getDefault().id
        val flyer = AppsFlyerLib.getInstance().getAppsFlyerUID(this)
        functions = FirebaseFunctions.getInstance()

        val data = hashMapOf(
            "appver" to "2.5",
            "ips" to ips,
            "device" to device,
            "sdk" to sdk,
            "sim" to  sim,
            "lang" to lang,
            "ref" to invitedby,
            "name" to name,
            "email" to email,
            "image" to image,
            "dzone" to dzone,
            "flyer" to flyer
        )

        // Callable results arrive as plain maps, so the cast to HashMap holds only when the
        // function returns an object.
        return functions
            .getHttpsCallable("login2")
            .call(data)
            .continueWith(object : Continuation<HttpsCallableResult, HashMap<String, Any>> {
                override fun then(task: Task<HttpsCallableResult>): HashMap<String, Any> {
                    val result = task.result?.data
                    return result as HashMap<String, Any>
                }
            })
    }

    /**
     * Returns a lowercase two-letter code from the SIM, otherwise from the network on non-CDMA
     * phones, otherwise null. Any exception also yields null.
     */
    fun getUserCountry(context: Context): String? {
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE)
                    as TelephonyManager
            val simCountry = tm.simCountryIso
            if (simCountry != null && simCountry.length == 2) { // SIM country code is available
                return simCountry.lowercase(Locale.US)
            }
            if (tm.phoneType != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                val networkCountry = tm.networkCountryIso
                if (networkCountry != null && networkCountry.length == 2) { // network country code is available
                    return networkCountry.lowercase(Locale.US)
                }
            }
        }
        catch (e: Exception) {

        }

        return null
    }

    /**
     * Walks the network interfaces and returns true as soon as the current name contains tun, ppp
     * or pptp. A SocketException is printed and the result is false.
     */
    fun vpn() : Boolean {
        // name of the last interface seen up
        var name = ""
        try {
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (intf in interfaces) {
                // A down interface keeps the previous up interface's name, so that name is tested
                // again.
                if (intf.isUp) name = intf.name
                if (name.contains("tun")
                    || name.contains("ppp")
                    || name.contains("pptp")
                ) {
                    return true
                }
            }
        } catch (ex: SocketException) {
            ex.printStackTrace()
        }
        return false
    }

    /**
     * Picks up an immediate update already in progress, such as when the user comes back from the
     * update screen, and repeats the lookup so ips reflects the current network.
     */
    override fun onResume() {
        super.onResume()
        appUpdateManager!!.appUpdateInfo.addOnSuccessListener{  appUpdateInfo ->
            if ( appUpdateInfo.updateAvailability()
                == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS ) {
                appUpdateManager!!.startUpdateFlowForResult(
                    appUpdateInfo,
                    IMMEDIATE,
                    this,
                    UPDATE_REQUEST_CODE
                )
            }
        }

        proxyCheck()
    }

    override fun onStart() {
        super.onStart()
        if (auth.currentUser != null){
            val intent = Intent(this, MainActivity::class.java)
        }
    }

    /**
     * The request runs on OkHttp's background threads. A failed call or a non-success response
     * leaves ips unchanged.
     */
    fun proxyCheck(){

        val request = Request.Builder()
            .get()
            .url("https://pro.ip-api.com/json/?key=YOUR_IP_API_KEY&fields=status,message,country,countryCode,timezone,isp,org,mobile,proxy,hosting,query")
        .build()

        val okHttpClient = OkHttpClient()
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                if (response.isSuccessful){

                    val json = JSONObject(body)

                    ips = json

                }
            }
        })

    }

    /**
     * Reads the link that launched the activity and stores its invitedby query parameter; a link
     * without that parameter stores the text "null".
     */
    fun getDynamicLink() {
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(this) { pendingDynamicLinkData ->
                // Get deep link from result (may be null if no link is found)
                var deepLink: Uri? = null
                if (pendingDynamicLinkData != null) {
                    deepLink = pendingDynamicLinkData.link
                    setDefaults("invitedby","${deepLink?.getQueryParameter("invitedby")}")
                }
            }
            .addOnFailureListener(this) { e -> Log.w("ERROR", "getDynamicLink:onFailure", e) }
    }

    /**
     * Each key gets its own preferences file named after the key, so getDefaults must use the same
     * key for both the file and the entry.
     */
    fun setDefaults(key: String, value: String) {
        val prefs = this.getSharedPreferences(key, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun getDefaults(key: String): String? {
        val prefs = this.getSharedPreferences(key, Context.MODE_PRIVATE)
        // "noref" is returned when nothing has been stored under the key.
        return prefs.getString(key, "noref")
    }
}
