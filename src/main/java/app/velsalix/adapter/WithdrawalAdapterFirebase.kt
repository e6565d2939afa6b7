/*
 * Lists withdrawal coin names. Each row shows the user's saved address for that coin or an add
 * prompt, and lets the user enter it in a bottom sheet. Binding stores the signed-in uid in
 * _USERID, sets a logo and listens on Adr/<uid>/<coin> in the realtime database, switching between
 * the address card and the add text as that node changes. The add text and the edit button both
 * open buttomDialog, which checks the input and sends it through saveAddress to the helloWorld
 * callable. getAddress needs _USERID set first.
 */
package app.velsalix.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import app.velsalix.R

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.FirebaseFunctionsException
import com.ornach.nobobutton.NoboButton

// Uid of the signed-in user, set on every bind and used for the address lookup.
lateinit var  _USERID: String

/**
 * This is the callable-functions client; saveAddress assigns it right before using it.
 */
private lateinit var functions: FirebaseFunctions

/**
 * Each entry is the row title and also the child key under the user's address node. Its wording
 * picks the logo, so it needs a coin name such as "Bitcoin" to get an icon.
 */
class WithdrawalAdapterFirebase (private val myList: List<String>) : RecyclerView.Adapter<WithdrawalAdapterFirebase.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textViewTitle: TextView = itemView.findViewById(R.id.ltc_txt)
        val textViewAddress: TextView = itemView.findViewById(R.id.edit_query)
        val textViewAddAddress: TextView = itemView.findViewById(R.id.add_address)
        val imageViewCoinLogo: ImageView = itemView.findViewById(R.id.ltc_img)
        val cardView: CardView = itemView.findViewById(R.id.address_text)
        val editButton:NoboButton = itemView.findViewById(R.id.noboButton4)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_address, parent, false)
        return ViewHolder(view)
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val mAuth = FirebaseAuth.getInstance()
        // A user must be signed in before rows bind. The uid is stored before getAddress runs
        // because getAddress builds its path from _USERID.
        val uid = mAuth.currentUser!!.uid
        _USERID  = uid
        // The title is set before coinLogo because coinLogo reads the text from the view, not from
        // the list.
        holder.textViewTitle.text = myList[position]
        coinLogo(holder.textViewTitle,holder.imageViewCoinLogo)
        // The lookup is asynchronous. The address text and visibilities change later, in the
        // listener, and again on every change to that node.
        getAddress(myList[position],holder.textViewAddress, holder.cardView,holder.textViewAddAddress)
        // Both handlers pass this row's title and address views, so the sheet can label itself
        // with the coin name and prefill the current address.
        holder.textViewAddAddress.setOnClickListener { view -> buttomDialog(view,holder.textViewTitle,holder.textViewAddress) }
        holder.editButton.setOnClickListener { view -> buttomDialog(view,holder.textViewTitle,holder.textViewAddress) }
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)

    }

    override fun getItemCount(): Int {
        return  myList.size
    }

    /**
     * Builds one bottom sheet per click. The title and logo come from _textView, and the input
     * starts with the text of _addressView. All listeners are wired before setContentView and
     * show.
     */
    fun buttomDialog(_view:View, _textView:TextView,_addressView:TextView){

        val dialog = BottomSheetDialog(_view.context,R.style.BottomSheetDialog)
        val bottomSheetView: View =
            LayoutInflater.from(_view.context).inflate(R.layout.custom_dialog, null)
        val title: TextView = bottomSheetView.findViewById(R.id.title_text)!!
        title.text  = "'" +_textView.text + "'" + " withdrawal address"
        val editTxtAddress: EditText = bottomSheetView.findViewById(R.id.edit_query2)!!
        editTxtAddress.setText(_addressView.text)
        val bt_cancel: NoboButton = bottomSheetView.findViewById(R.id.more_rewards_button)!!
        val logoImage: ImageView = bottomSheetView.findViewById(R.id.logo_image)!!
        coinLogo(_textView, logoImage)
        // Back presses and outside taps don't close the sheet, so the x button and a save
        // returning code 200 are the only ways out.
        dialog.setCancelable(false)
        val closeBtn: ImageButton = bottomSheetView.findViewById(R.id.cancel_button_x)!!
        val btnPaste: NoboButton = bottomSheetView.findViewById(R.id.btn_paste)!!
        val btnSave: MaterialButton = bottomSheetView.findViewById(R.id.save_button)!!
        val tilAddress: TextInputLayout = bottomSheetView.findViewById(R.id.til)!!
        val pbSave: ProgressBar = bottomSheetView.findViewById(R.id.progress_circular)!!
        btnSave.setOnClickListener {
            when {
                // Empty input and input under 20 characters get the same error. For example, a
                // 19-character entry is rejected with no network call, while 20 or more characters
                // go to saveAddress.
                editTxtAddress.text!!.isEmpty() -> {
                    tilAddress.error = "Wrong input"
                }
                editTxtAddress.text!!.length < 20 -> {
                    tilAddress.error = "Wrong input"
                }
                else -> {
                    // The spinner takes the save button's place while the call runs, so the button
                    // can't be pressed again during it.
                    pbSave.visibility = View.VISIBLE
                    btnSave.visibility = View.INVISIBLE
                     saveAddress(editTxtAddress.text.toString(),_textView.text.toString()).addOnCompleteListener(
                        OnCompleteListener { task ->
                            if (!task.isSuccessful) {
                                val e = task.exception
                                if (e is FirebaseFunctionsException) {
                                    val code = e.code
                                    val details = e.details
                                }
                                Log.d("ERROR", "addMessage:onFailure", e)
                                return@OnCompleteListener
                            }
                            pbSave.visibility = View.INVISIBLE
                            btnSave.visibility = View.VISIBLE
                            // Only two codes are handled: 200 closes the sheet and 300 marks the
                            // field invalid. Any other code leaves the sheet open with no message.
                            val result = task.result!!
                            if(result["code"] == 200){
                                dialog.dismiss()
                            }else if(result["code"] == 300){
                                tilAddress.error = "Invalid withdrawal address"
                            }
                        })
                }
            }
        }
        closeBtn.setOnClickListener {
            dialog.dismiss()
        }
        bt_cancel.setOnClickListener(View.OnClickListener {
            // This button clears the input and the error; it does not close the sheet.
            editTxtAddress.text!!.clear()
            tilAddress.error = null
        })
        btnPaste.setOnClickListener {
            val clipboard: ClipboardManager =
                _view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Only the first clip item is read. With an empty clipboard or a clip without text,
            // the text is null and setText leaves the field empty.
            val item: ClipData.Item? = clipboard.primaryClip?.getItemAt(0)
            val pastToClipboard: CharSequence? = item?.text
            editTxtAddress.setText(pastToClipboard)
            tilAddress.error = null
            hideKeyboard(bottomSheetView)
        }
        // Any focus change clears the error, and losing focus also hides the soft keyboard.
        editTxtAddress.setOnFocusChangeListener(View.OnFocusChangeListener { v, hasFocus ->
            tilAddress.error = null
            if (!hasFocus) {
                hideKeyboard(bottomSheetView)
            }
        })
        dialog.setContentView(bottomSheetView)
        dialog.show()
    }

    /**
     * The listener stays registered, so onDataChange runs for the first value and for every later
     * change. When the node exists, its adr child is shown and the add text is hidden; otherwise
     * the card is hidden and the add text is shown.
     */
    fun getAddress(name:String,textView:TextView,_card:CardView,_addText:TextView){
        val database: FirebaseDatabase = FirebaseDatabase.getInstance()
        val dateBaseReference: DatabaseReference = database.reference
        val mref: DatabaseReference = dateBaseReference.child("Adr").child(_USERID).child(name)
        mref.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()){
                    val dataAddress: DataSnapshot = snapshot.child("adr")
                    // If the node exists but has no adr child, value is null and the text reads
                    // "null".
                    textView.text = dataAddress.value.toString()
                     _card.visibility = View.VISIBLE
                    _addText.visibility = View.GONE

                }else{
                    _card.visibility = View.GONE
                   _addText.visibility = View.VISIBLE

                }
            }


            override fun onCancelled(error: DatabaseError) {
            }

        })
    }

    /**
     * Any view in the window works, since only its window token is used; flag 0 adds no conditions
     * to the hide.
     */
    fun hideKeyboard(view: View) {
        val imm = view.context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * This matches full coin names, unlike the ticker checks in the history list, and takes the
     * first match in this order. With no match, the image background is left unchanged.
     */
    fun coinLogo(_textView:TextView,_imageView: ImageView){
        when {
            _textView.text.contains("Litecoin") -> {
                _imageView.setBackgroundResource(R.drawable.icon_ltc)
            }
            _textView.text.contains("Bitcoin") -> {
                _imageView.setBackgroundResource(R.drawable.icon_btc)

            }

            _textView.text.contains("Nano") -> {
                _imageView.setBackgroundResource(R.drawable.icon_nano)

            }
            _textView.text.contains("Ethereum") -> {
                _imageView.setBackgroundResource(R.drawable.icon_eth)

            }
            _textView.text.contains("Dogecoin") -> {
                _imageView.setBackgroundResource(R.drawable.icon_doge)
            }
            _textView.text.contains("Dash") -> {
                _imageView.setBackgroundResource(R.drawable.icon_dash)

            }

        }
    }

    /**
     * Sends the address, with the dialog title text as the ticker, to the helloWorld callable. The
     * Task is mapped to the response data as a map. Both task.result and the cast run inside
     * continueWith, so a failed call or a non-map response turns into a failed task for the
     * caller's listener rather than an exception here.
     */
    internal fun saveAddress(_address: String,_coinName:String): Task<HashMap<String, Any>> {
        // Create the arguments to the callable function.

        functions = FirebaseFunctions.getInstance()
        val data = hashMapOf(
            "address" to _address,
            "ticker" to _coinName)
        return functions
            .getHttpsCallable("helloWorld")
            .call(data)
            .continueWith { task ->

                // Get the result data from the Task that was returned
                task.result?.data as HashMap<String, Any>
            }

    }

}
