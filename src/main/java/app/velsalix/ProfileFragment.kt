/*
 * Builds the profile screen for the signed-in user and routes its buttons to other screens, the
 * store, logout and a bonus-code bottom sheet. onCreateView copies the current Firebase user's
 * name, email and photo into file-level variables, fills the views and wires the buttons. The
 * bonus sheet sends the typed code through claimBonus, which calls the "claimBonus" callable
 * function and returns its data as a map. The numeric "code" in that map decides between a success
 * dialog and an error under the input field.
 */
package app.velsalix

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import cdflynn.android.library.checkview.CheckView
import coil.Coil
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.FirebaseFunctionsException
import com.google.firebase.functions.HttpsCallableResult
import com.ornach.nobobutton.NoboButton

/**
 * These are top-level, so every ProfileFragment instance shares them. The three strings and auth
 * are set at the start of each onCreateView, and functions is set on each claimBonus call.
 */
private lateinit var auth: FirebaseAuth
private lateinit var userProfilePhoto: String
private lateinit var userEmail: String
private lateinit var userName: String
private lateinit var functions: FirebaseFunctions

class ProfileFragment : Fragment() {


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        auth = FirebaseAuth.getInstance()
        // A user must be signed in before this fragment is shown; otherwise each !! throws.
        userProfilePhoto = auth.currentUser!!.photoUrl.toString()
        userEmail = auth.currentUser!!.email.toString()
        userName = auth.currentUser!!.displayName.toString()
        val v: View = inflater.inflate(R.layout.fragment_profile, container, false)

        val contactBtn: NoboButton = v.findViewById(R.id.contact_button)
        contactBtn.setOnClickListener(ContactClickListener(this))

        val button: NoboButton = v.findViewById(R.id.invite_button)
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openRefActivty()
            }
        })

        val btnWd: NoboButton = v.findViewById(R.id.withdrawal_button)
        btnWd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openWitdrawalActivty()
            }
        })
        val bonus: NoboButton = v.findViewById(R.id.bonus_code_button)
        bonus.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The clicked view is passed on so that the bottom sheet and its dialogs are built
                // from its context.
                bonusCodeDialogPop(v!!)
            }
        })

        val rate: NoboButton = v.findViewById(R.id.rateApp_Button)
        rate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                rateApp()
            }
        })

        val terms: NoboButton = v.findViewById(R.id.terms_button)
        terms.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both legal buttons reuse PolicyActivity, which loads whatever page arrives in
                // the "url" extra.
                val intent = Intent(v!!.context, PolicyActivity::class.java)
                intent.putExtra("url", "https://app-site.example/terms.html")
                startActivity(intent)
            }
        })

        val policy: NoboButton = v.findViewById(R.id.privacy_button)
        policy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(v!!.context, PolicyActivity::class.java)
                intent.putExtra("url", "https://app-site.example/policy.html")
                startActivity(intent)
            }
        })

        val i = v.findViewById<ImageView>(R.id.imageProfile)

        val imgPath = userProfilePhoto

        // Coil loads the photo URL asynchronously and circle-crops it into the image view. enqueue
        // returns at once, so the image appears only when the request finishes.
        val imageLoader = Coil.imageLoader(i.context)
        val request = ImageRequest.Builder(i.context)
            .data(imgPath)
            .target(i)
            .crossfade(true)
            .transformations(CircleCropTransformation())
        imageLoader.enqueue(request.build())

        val emailTxt = v.findViewById<TextView>(R.id.profieEmailFirebase)

        emailTxt.text = userEmail

        val name = v.findViewById<TextView>(R.id.profileNameFirebase)

        name.text = userName

        val logout = v.findViewById<MaterialButton>(R.id.logout)

        logout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Signing out first means the login screen sees no current user. Finishing the
                // host activity removes it from the back stack, so pressing back does not return
                // to this profile.
                auth.signOut()
                startActivity(Intent(v!!.context, LoginActivity::class.java))
                requireActivity().finish()
            }
        })

        return v
    }

    override fun onStart() {
        // onStart runs after onCreateView has returned its view, so requireView finds the label;
        // the text is rewritten on every start.
        requireView().findViewById<TextView>(R.id.app_ver_txt).text = "App version 2.5"
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    private fun openRefActivty() {
        startActivity(Intent(context, RefferalActivity::class.java))
    }

    private fun openWitdrawalActivty() {
        startActivity(Intent(context, WithdrawalActivity::class.java))
    }

    /**
     * Shows a bottom sheet for typing a bonus code. The claim button swaps with a spinner while
     * the request runs. A successful reply opens a success dialog and closes the sheet; an error
     * reply leaves the sheet open with a message under the field.
     */
    private fun bonusCodeDialogPop(view: View) {
        val bottomSheetDialog = BottomSheetDialog(view.context, R.style.DialogStyle)
        val bottomSheetView = LayoutInflater.from(view.context).inflate(R.layout.custom_dialog_bonus_code, null)

        val saveButton = bottomSheetView.findViewById<MaterialButton>(R.id.claim_bonus_button)
        val edit_query3 = bottomSheetView.findViewById<EditText>(R.id.edit_query3)
        val spinKitClaimBonus = bottomSheetView.findViewById<SpinKitView>(R.id.spin_kit_claim_bonus)
        val til2 = bottomSheetView.findViewById<TextInputLayout>(R.id.til2)

        // In the starting state the spinner is hidden and the claim button is visible. The click
        // handler swaps them, and a completed reply swaps them back.
        spinKitClaimBonus.visibility = View.INVISIBLE
        saveButton.visibility = View.VISIBLE

        // Any change of focus clears a shown error, and losing focus also hides the soft keyboard
        // for the sheet's window.
        edit_query3.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                til2.error = null
                if (!hasFocus) {
                    hideKeyboard(bottomSheetView)
                }
            }
        }

        // Every stage of an edit clears the error, so a message from the last reply disappears as
        // soon as the user changes the code.
        edit_query3.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                til2.error = null
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                til2.error = null
            }

            override fun afterTextChanged(s: Editable?) {
                til2.error = null
            }
        })

        saveButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only codes of two or more characters are sent; an empty or single-character
                // input makes the click do nothing.
                if (edit_query3.text.toString().length > 1) {
                    spinKitClaimBonus.visibility = View.VISIBLE
                    saveButton.visibility = View.INVISIBLE

                    claimBonus(edit_query3.text.toString())
                        .addOnCompleteListener(object : OnCompleteListener<HashMap<String, Any>> {
                            override fun onComplete(task: Task<HashMap<String, Any>>) {
                                if (!task.isSuccessful) {
                                    val e = task.exception
                                    if (e is FirebaseFunctionsException) {
                                        val code: FirebaseFunctionsException.Code = e.code
                                        val details = e.details
                                    }
                                    return
                                }

                                // Task completed successfully
                                saveButton.visibility = View.VISIBLE
                                // Together with the line above, this brings the claim button back
                                // once the function answers, so the user can try another code.
                                spinKitClaimBonus.visibility = View.INVISIBLE

                                val result = task.result!!
                                // The reply's "code" value picks the outcome: 200 means success,
                                // and 300, 301 and 302 each set their own message under the field.
                                // For example, a reply with code 301 shows "Code expired" and
                                // keeps the sheet open. Any other value changes nothing beyond the
                                // restored button. The comparison matches only when the decoded
                                // number is an Int.
                                if (result.get("code") == 200) {
                                    // "body" is printed as it is, so a reply with body 50 reads
                                    // "50 coins have been added to your account balance."
                                    val coins = result.get("body")
                                    val dialog = Dialog(view.context, R.style.DialogTheme)
                                    dialog.setContentView(R.layout.custom_dialog_full)

                                    val checkMark = dialog.findViewById<CheckView>(R.id.check)
                                    checkMark.check()

                                    val ok_button = dialog.findViewById<NoboButton>(R.id.save_button)
                                    // With the save button gone, the cancel text is the dialog's
                                    // only button.
                                    ok_button.visibility = View.GONE

                                    val headline = dialog.findViewById<TextView>(R.id.success_headline_text)
                                    headline.text = "Success"
                                    val body = dialog.findViewById<TextView>(R.id.success_body_text)
                                    body.text = "$coins coins have been added to your account balance."

                                    // cancel button closes the success dialog
                                    val cancelButton = dialog.findViewById<TextView>(R.id.cancel_button)
                                    cancelButton.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            dialog.cancel()
                                        }
                                    })

                                    dialog.show()
                                    // Only the success branch closes the sheet; the error branches
                                    // keep it open for another try.
                                    bottomSheetDialog.dismiss()
                                } else if (result.get("code") == 300) {
                                    til2.error = "Code already used by you"
                                } else if (result.get("code") == 301) {
                                    til2.error = "Code expired"
                                } else if (result.get("code") == 302) {
                                    til2.error = "Code is wrong"
                                }
                            }
                        })
                }
            }
        })

        bottomSheetDialog.setContentView(bottomSheetView)
        bottomSheetDialog.show()
    }

    fun hideKeyboard(view: View) {
        // The keyboard is found through the given view's window token, so any view in the sheet's
        // window will do.
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE)
            as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Calls the "claimBonus" HTTPS callable with a map that holds the typed code. If the call
     * fails, reading task.result inside the continuation throws, and continueWith turns that into
     * a failed task, which the sheet's listener handles by returning early.
     */
    fun claimBonus(code: String): Task<HashMap<String, Any>> {
        functions = FirebaseFunctions.getInstance()
        val data: MutableMap<String, Any> = HashMap()
        data["code"] = code

        return functions.getHttpsCallable("claimBonus")
            .call(data)
            .continueWith(object : Continuation<HttpsCallableResult, HashMap<String, Any>> {
                override fun then(task: Task<HttpsCallableResult>): HashMap<String, Any> {

                    // The cast expects the function to return a JSON object. Its keys become map
                    // keys, such as the "code" and "body" read by the sheet.
                    return task.result!!.data as HashMap<String, Any>
                }
            })
    }

    fun rateApp() {
        val uri = Uri.parse("market://details?id=" + getContext()?.packageName)
        val intent = Intent(Intent.ACTION_VIEW, uri)

        try {
            startActivity(intent)

        } catch (e: ActivityNotFoundException) {
            // If no installed app handles that URI, startActivity throws ActivityNotFoundException
            // and this toast is shown instead.
            Toast.makeText(getContext(), "Impossible to find an application for the market", Toast.LENGTH_LONG).show()
        }
    }
}
