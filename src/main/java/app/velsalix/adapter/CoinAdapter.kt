/*
 * Lists coin withdrawal offers in a RecyclerView, where each row shows four USD amounts and, once
 * an amount is picked, a price computed from the row's item. The picked amount is tracked only by
 * which of the four option views holds focus. The arrow button reads that focus and opens a bottom
 * sheet through buttomDialog. The sheet watches the user's saved address under Adr in Firebase
 * Realtime Database, and a completed swipe calls the "test1" callable Cloud Function through
 * withDrawFunction. The user id stored in onBindViewHolder is read later by buttomDialog, so a row
 * is always bound before its sheet can open.
 */
package app.velsalix.adapter

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.velsalix.MoreHistoryActivity
import app.velsalix.R
import app.velsalix.WithdrawalActivity
import app.velsalix.model.ShopData

import cdflynn.android.library.checkview.CheckView

import com.ebanx.swipebtn.OnActiveListener
import com.ebanx.swipebtn.SwipeButton
import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.FirebaseFunctionsException
import com.shurajcodx.appratingdialog.AppRatingDialog

// get ref at withDrawFunctions method
private lateinit var functions: FirebaseFunctions

/**
 * Holds a fixed list that nothing here changes and no notify method is called, so the row count
 * stays the list size given at construction.
 */
class CoinAdapter(private val coinData: List<ShopData>) :
    RecyclerView.Adapter<CoinAdapter.ViewHolder>() {
    /**
     * Finds every row view once per inflated row, so binding never searches the view tree again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val textViewTitle: TextView = itemView.findViewById(R.id.ltc_txt)
        val textViewOption1: TextView = itemView.findViewById(R.id.text_button_1)
        val textViewOption2: TextView = itemView.findViewById(R.id.text_button_2)
        val textViewOption3: TextView = itemView.findViewById(R.id.text_button_3)
        val textViewOption4: TextView = itemView.findViewById(R.id.text_button_4)
        /**
         * Shared price line of the row: all four options write into it and clear it, so it shows
         * at most one amount's price at a time.
         */
        var textViewPrice: TextView = itemView.findViewById(R.id.price_coins_text)
        /**
         * Arrow that starts a withdrawal for whichever option holds focus when it is tapped.
         */
        val buyButton: ImageButton = itemView.findViewById(R.id.arrow_ltc)
        val imageViewCoinLogo: ImageView =itemView.findViewById(R.id.ltc_img)
        /**
         * Icon beside the price; the listeners below keep it visible only while a price is shown.
         */
        val coinImage: ImageView =itemView.findViewById(R.id.coin_icon)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself, while passing parent
        // still lets the layout params apply.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_coins, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = coinData[position]
        val auth: FirebaseAuth = FirebaseAuth.getInstance()
        // The !! throws when no user is signed in, so this list must only be shown after login.
        val user: FirebaseUser = auth.currentUser!!
        val uid = user.uid

        //USER UID
        _USERID = uid

        // coinLogo reads this text back from the view, so the row icon depends on what n and t
        // contain.
        holder.textViewTitle.text = "${item.n} (${item.t})"
        // Amounts are whole numbers shown with a fixed ",00" suffix, e.g. o1 = 5 shows "5,00 USD".
        holder.textViewOption1.text = "${ item.o1},00 USD"
        holder.textViewOption2.text = "${item.o2},00 USD"
        holder.textViewOption3.text = "${item.o3},00 USD"
        holder.textViewOption4.text = "${item.o4},00 USD"

        // Must run after the title text is set, because it matches on the view's text.
        coinLogo(holder.textViewTitle,holder.imageViewCoinLogo)
        // Only the row second from the end preselects its first option on bind; with one item
        // itemCount-2 is -1, so no row does. Every other row clears the price, since a recycled
        // view may still show an earlier row's price.
        if (position == itemCount-2){
            holder.textViewOption1.requestFocusFromTouch()
            holder.coinImage.visibility = View.VISIBLE
            // The price is m times the amount, e.g. m = 200 and o1 = 5 give "-1000"; both are Int,
            // so the product overflows past Int.MAX_VALUE.
            holder.textViewPrice.text = "-${(item.m * item.o1)}"

        } else {
            holder.textViewPrice.text = ""
            holder.coinImage.visibility = View.INVISIBLE
        }

        // Each set call replaces the listener from an earlier bind, so a recycled row always acts
        // on this bind's item and holder. Gaining focus shows this option's price; losing it
        // clears the line and hides the icon.
        holder.textViewOption1.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            @SuppressLint("SetTextI18n")
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus){

                    holder.textViewPrice.text = "-${(item.m * item.o1)}"
                    holder.coinImage.visibility = View.VISIBLE

                }else{
                    holder.textViewPrice.text =""
                    holder.coinImage.visibility = View.INVISIBLE
                }

            }

        })

        // Same focus handling as the first option, priced with o2.
        holder.textViewOption2.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            @SuppressLint("SetTextI18n")
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus){

                    holder.textViewPrice.text = "-${(item.m * item.o2)}"
                    holder.coinImage.visibility = View.VISIBLE

                }else{
                    holder.textViewPrice.text =""
                    holder.coinImage.visibility = View.INVISIBLE
                }

            }

        })

        // Same focus handling, priced with o3.
        holder.textViewOption3.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            @SuppressLint("SetTextI18n")
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus){

                    holder.textViewPrice.text = "-${(item.m * item.o3)}"
                    holder.coinImage.visibility = View.VISIBLE

                }else{
                    holder.textViewPrice.text =""
                    holder.coinImage.visibility = View.INVISIBLE
                }

            }

        })

        // Same focus handling, priced with o4.
        holder.textViewOption4.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            @SuppressLint("SetTextI18n")
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus){

                    holder.textViewPrice.text = "-${(item.m * item.o4)}"
                    holder.coinImage.visibility = View.VISIBLE

                }else{
                    holder.coinImage.visibility = View.INVISIBLE
                    holder.textViewPrice.text =""
                }

            }

        })


        // A click sets the price even when focus does not change, but it never clears it and does
        // not by itself choose the amount for the arrow; only focus does.
        holder.textViewOption1.setOnClickListener(object : View.OnClickListener{
            @SuppressLint("SetTextI18n")
            override fun onClick(view: View?) {
                holder.textViewPrice.text = "-${(item.m * item.o1)}"
                    holder.coinImage.visibility = View.VISIBLE


            }

        })
        holder.textViewOption2.setOnClickListener(object : View.OnClickListener{
            @SuppressLint("SetTextI18n")
            override fun onClick(view: View?) {
                holder.textViewPrice.text = "-${(item.m * item.o2)}"
                holder.coinImage.visibility = View.VISIBLE

            }

        })
        holder.textViewOption3.setOnClickListener(object : View.OnClickListener{
            @SuppressLint("SetTextI18n")
            override fun onClick(view: View?) {
                holder.textViewPrice.text = "-${(item.m * item.o3)}"
                holder.coinImage.visibility = View.VISIBLE

            }

        })
        holder.textViewOption4.setOnClickListener(object : View.OnClickListener{
            @SuppressLint("SetTextI18n")
            override fun onClick(view: View?) {
                holder.textViewPrice.text = "-${(item.m * item.o4)}"
                holder.coinImage.visibility = View.VISIBLE

            }

        })

        // All four products are computed on each tap, but only the one matching the focused option
        // is passed on.
        holder.buyButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                val value1= item.m * item.o1
                val value2 = item.m * item.o2
                val value3= item.m * item.o3
                val value4 = item.m * item.o4

                // Options are tested in order 1 to 4 and the first focused one wins; its key "o1"
                // to "o4" is later sent to the Cloud Function as key.
                if (holder.textViewOption1
                        .isFocused == true){
                    buttomDialog(view,item.o1,"${item.t}",value1,
                        "${item.n}","o1")
                }
                else if (holder.textViewOption2
                        .isFocused == true){
                    buttomDialog(view,item.o2,"${item.t}",value2,
                        "${item.n}","o2")
                }
                else if (holder.textViewOption3
                        .isFocused == true){
                    buttomDialog(view,item.o3,"${item.t}",value3,
                        "${item.n}","o3")
                }
                else if (holder.textViewOption4
                        .isFocused == true){
                    buttomDialog(view,item.o4,"${item.t}",value4,
                        "${item.n}","o4")
                } else {
                    // Reached when none of the four options holds focus at the moment of the tap.
                    Toast.makeText(view.context,"Please select withdraw amount",Toast.LENGTH_SHORT).show()
                }


            }

        })


    }

    override fun getItemCount(): Int = coinData.size

    /**
     * Builds and shows the withdrawal sheet for one amount: _usd is the USD amount, _coin the
     * row's t, _price the product shown, _name the row's n used as the address key and _key the
     * option id. Each call creates a new sheet and a new database listener, which stays attached
     * until that sheet is dismissed.
     */
    @SuppressLint("SetTextI18n")
    fun buttomDialog(_view:View, _usd:Int,_coin:String, _price:Int, _name:String,_key:String){
        // The balance is read once when the sheet opens; later changes are not seen by the swipe
        // check.
        val balance = app.velsalix.current
        val dialog = BottomSheetDialog(_view.context,R.style.BottomSheetDialog)
        val view = LayoutInflater.from(_view.context).inflate(R.layout.bottom_sheet_dialog_withdraw,null)
        //Firebase Database
        val database = FirebaseDatabase.getInstance()
        val rootRef = database.getReference()
        // Back presses and outside taps cannot close the sheet, so only the close button or the
        // success path ends it, and both go through dismissal.
        dialog.setCancelable(false)
        val closeButton = view.findViewById<ImageButton>(R.id.cancel_button_x_withdrawal)
        val address = view.findViewById<TextView>(R.id.address_text_withdraw)
        val addAddress = view.findViewById<TextView>(R.id.add_address_text_withdraw)
        val usdText = view.findViewById<TextView>(R.id.usd_text_amount)
        // e.g. _usd = 10 shows "10,00 USD", and _price = 2000 shows "-2000".
        usdText.text = "$_usd,00 USD"
        val priceText = view.findViewById<TextView>(R.id.price_text)
        priceText.text = "-$_price"
        val nameText = view.findViewById<TextView>(R.id.name_text)
        nameText.text = "in $_coin"
        val swipe = view.findViewById<SwipeButton>(R.id.swipe_btn)
        // Receives t, not the title, so the icon here is matched on the ticker string alone.
        coinLogo2(_coin,swipe,_view)

        closeButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                dialog.dismiss()
            }

        })


        // Spinner shown only while the Cloud Function call is running.
        val spinKit = view.findViewById<SpinKitView>(R.id.spin_kit)
        // Saved withdrawal address of the user for this coin
        val userBase  = rootRef.child("Adr").child(_USERID).child(_name)
        // This listener fires on every change, so an address saved from WithdrawalActivity shows
        // up while the sheet is still open. It is removed when the sheet closes.
        val addressListener = userBase.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing node means no address yet; the add prompt is shown instead, and its
                // visibility is what onActive later tests.
                if(snapshot.exists()){
                    address.visibility=View.VISIBLE
                    addAddress.visibility=View.INVISIBLE
                    val data =  snapshot.child("adr")

                    // This displayed text is exactly what the swipe later sends as address.
                    address.text ="${data.value}"
                    address.setOnClickListener(object : View.OnClickListener{
                        override fun onClick(view: View?) {
                            val intent = Intent(_view.context, WithdrawalActivity::class.java)
                            _view.context.startActivity(intent)


                        }

                    })
                }else{
                    address.visibility=View.INVISIBLE
                    addAddress.visibility=View.VISIBLE
                    addAddress.setOnClickListener(object : View.OnClickListener{
                        override fun onClick(view: View?) {
                            val intent = Intent(_view.context, WithdrawalActivity::class.java)
                            _view.context.startActivity(intent)
                        }

                    })

                }



            }

            override fun onCancelled(error: DatabaseError) {

            }

        })


        // Runs when the swipe completes; each branch either starts the call or flips the button
        // back with toggleState so it can be swiped again.
        swipe.setOnActiveListener(object : OnActiveListener{

            override fun onActive() {
                // Whether an address exists is read from the add prompt's visibility as the
                // listener last set it; before the first snapshot arrives it is the layout's
                // initial value.
                if (addAddress.visibility == View.INVISIBLE){
                    // The swipe is accepted only when balance is at least _price, the same product
                    // shown on the sheet.
                    if (balance>=_price){
                        // Disabling the swipe blocks a second call while one is running, and
                        // bringToFront keeps the spinner drawn above the sheet's other views.
                        swipe.isEnabled=false
                        spinKit.bringToFront()
                        spinKit.visibility=View.VISIBLE

                        // The address is read from the view at swipe time, so it matches the
                        // latest snapshot shown.
                        withDrawFunction(_key,_usd,_coin,address.text.toString(),_name)
                            .addOnCompleteListener(object : OnCompleteListener<HashMap<String,Any>> {
                                override fun onComplete(task: Task<HashMap<String, Any>>) {
                                    // Failure covers errors from the call and a reply that fails
                                    // the HashMap cast in withDrawFunction; the exception is only
                                    // logged here, and user feedback comes from the check further
                                    // down.
                                    if (!task.isSuccessful) {
                                        val e = task.exception
                                        if (e is FirebaseFunctionsException) {
                                            val code = e.code
                                            val details = e.details
                                        }

                                            Log.d("ERROR", "addMessage:onFailure", e)

                                    }
                                    else {
                                        // The server's reply map; its "code" entry decides which
                                        // branch runs.
                                        var result = task.result
                                        // Built on every successful call, but shown only after the
                                        // user leaves the success dialog by one of its two
                                        // buttons.
                                        var appRatingDialog = AppRatingDialog.Builder(_view.context)
                                            .setTriggerCount(0)
                                            .setRepeatCount(5)
                                            .setLayoutBackgroundColor(R.color.blue_dark)
                                            .setIconDrawable(true, ContextCompat.getDrawable(_view.context, R.drawable.logo_velsalix))
                                            .setTitleText("We hope you're enjoying Velsalix")
                                            .setTitleTextColor(R.color.white)
                                            .setMessageText(
                                                "Would you mind to take a moment to rate us on Google Play? " +
                                                        "We appreciate your support!"
                                            )
                                            .setMessageTextColor(R.color.white)
                                            .setMessageTextSize(R.dimen.text_size_login)
                                            .setRateButtonText("Rate App",null)
                                            .setRateButtonTextColor(R.color.blue_dark)
                                            .setRateButtonBackground(R.color.green_light)

                                            .build()
                                        // Only code 200 is treated as success. The success dialog
                                        // opens after a 1000 ms delay, and the withdraw sheet is
                                        // cancelled only at that point. Codes 301 and 303 are
                                        // logged, and any other answer fails as below.
                                        if (result!!["code"]==200){
                                            // Runs on the main thread about 1000 ms later; until
                                            // then the spinner stays visible and the swipe stays
                                            // disabled.
                                            Handler(Looper.getMainLooper()).postDelayed({

                                                val dialog2 = Dialog(_view.context,R.style.DialogTheme)
                                                dialog2.setContentView(R.layout.custom_dialog_full)

                                                val checkView: CheckView = dialog2.findViewById(R.id.check)
                                                // Starts the check mark animation once the dialog
                                                // content is set.
                                                checkView.check()

                                                val button = dialog2.findViewById<TextView>(R.id.cancel_button)
                                                button.setOnClickListener(object : View.OnClickListener{
                                                    override fun onClick(view: View?) {
                                                        // Closes the success dialog first, then shows the
                                                        // rating prompt.
                                                        dialog2.cancel()
                                                        appRatingDialog.show()

                                                    }

                                                })

                                                val moreButton = dialog2.findViewById<MaterialButton>(R.id.more_history_button)
                                                moreButton.setOnClickListener(object : View.OnClickListener{
                                                    override fun onClick(view: View?) {
                                                        // Opens the history screen from the dialog's
                                                        // context, then closes the dialog and shows the
                                                        // rating prompt.
                                                        val intent = Intent(dialog2.context,MoreHistoryActivity::class.java)
                                                        dialog2.context.startActivity(intent)
                                                        dialog2.cancel()
                                                        appRatingDialog.show()

                                                    }

                                                })

                                                dialog2.show()
                                                // Cancelling the sheet dismisses it, which fires its
                                                // dismiss listener and removes the address listener.
                                                dialog.cancel()
                                            },1000)
                                        }
                                        else if (result["code"]==301){
                                            Log.d("code", "301")
                                        }
                                        else if (result["code"]==303){
                                            Log.d("code", "303")
                                        }
                                    }
                                    // A failed call or any answer but 200 gives the swipe back, so
                                    // the user can try again.
                                    if (!task.isSuccessful || task.result!!["code"] != 200) {
                                        // Restores the sheet for another try: swipe enabled,
                                        // spinner hidden, button flipped back. The condition above
                                        // reads task.result only after a successful call, because
                                        // || stops at its first true operand.
                                        swipe.isEnabled=true
                                        spinKit.visibility=View.INVISIBLE
                                        swipe.toggleState()
                                        Toast.makeText(_view.context,"Withdrawal failed",Toast.LENGTH_SHORT).show()
                                    }
                                }

                            })

                    }
                    else{
                        // Balance below the price: the button is flipped back and no call is made.
                        swipe.toggleState()
                        Toast.makeText(_view.context,"Insufficient balance",Toast.LENGTH_SHORT).show()
                    }
                }
                else{
                    // No saved address: the button is flipped back and no call is made.
                    swipe.toggleState()
                    Toast.makeText(_view.context,"Add witdrawal address",Toast.LENGTH_SHORT).show()
                }




            }

        })

        // Set before show, so it runs for both the close button and the cancel on success.
        dialog.setOnDismissListener { userBase.removeEventListener(addressListener) }
        dialog.setContentView(view)
        dialog.show()


    }
    /**
     * Sets an ImageView background from the title text. Checks run in a fixed order and the first
     * substring hit wins, so text containing both "BTC" and "ETH" gets the BTC icon; with no hit
     * the background is left as it was.
     */
    fun coinLogo(_textView:TextView,_imageView:ImageView){

        val value = _textView.text
        if (value.contains("LTC")){
            _imageView.setBackgroundResource(R.drawable.icon_ltc)

        }
        else if (value.contains("BTC")){
            _imageView.setBackgroundResource(R.drawable.icon_btc)


        }
        else if (value.contains("NANO")){
            _imageView.setBackgroundResource(R.drawable.icon_nano)

        }
        else if (value.contains("ETH")){
            _imageView.setBackgroundResource(R.drawable.icon_eth)

        }
        else if (value.contains("DOGE")){
            _imageView.setBackgroundResource(R.drawable.icon_doge)

        }
        else if (value.contains("DASH")){
            _imageView.setBackgroundResource(R.drawable.icon_dash)

        }



    }

    /**
     * Uses the same ticker order as coinLogo but sets the swipe button's disabled-state drawable.
     * All six drawables are loaded before matching; with no match the button keeps its current
     * drawable.
     */
    fun coinLogo2(_ticker: String,_swipeButton: SwipeButton,_view: View): Unit {
        val ltcIcon = ContextCompat.getDrawable(_view.context,R.drawable.icon_ltc)
        val btcIcon = ContextCompat.getDrawable(_view.context,R.drawable.icon_btc)
        val ethIcon = ContextCompat.getDrawable(_view.context,R.drawable.icon_eth)
        val nanoIcon = ContextCompat.getDrawable(_view.context,R.drawable.icon_nano)
        val dashIcon = ContextCompat.getDrawable(_view.context,R.drawable.icon_dash)
        val dogeIcon = ContextCompat.getDrawable(_view.context,R.drawable.icon_doge)
        if (_ticker.contains("LTC")){
            _swipeButton.setDisabledDrawable(ltcIcon)

        }
        else if (_ticker.contains("BTC")){
            _swipeButton.setDisabledDrawable(btcIcon)


        }
        else if (_ticker.contains("NANO")){
            _swipeButton.setDisabledDrawable(nanoIcon)

        }
        else if (_ticker.contains("ETH")){
            _swipeButton.setDisabledDrawable(ethIcon)

        }
        else if (_ticker.contains("DOGE")){
            _swipeButton.setDisabledDrawable(dogeIcon)

        }
        else if (_ticker.contains("DASH")){
            _swipeButton.setDisabledDrawable(dashIcon)

        }

    }

    /**
     * Calls the "test1" callable with key, usd, address and name, and returns a task whose result
     * is the reply data cast to a HashMap.
     */
    private fun withDrawFunction(
        _key:String,_usd:Int,_ticker:String,_address:String,_name:String): Task<HashMap<String, Any>> {
//     Callable Function For Cloud Functions!!!!
        functions = FirebaseFunctions.getInstance()
        val data = hashMapOf(
            "key"  to _key,
            "usd" to _usd,
            "address" to _address,
            "name" to _name

        )

        // task.result throws when the call failed, so the returned task fails with that error; a
        // reply whose data is null or not a HashMap fails the same way through the cast.
        return functions.getHttpsCallable("test1").call(data).continueWith { task ->
            val result = task.result?.data
            Log.d("LOGS", "${result}")
            (result as HashMap<String, Any>)

        }

    }

}
