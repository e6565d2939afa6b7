/*
 * Shows the shop screen. onCreateView inflates the layout and writes `current` into the points
 * label. onViewCreated finds the navigation controller and the coin list, then gives the list a
 * reversed vertical layout and a fade-in. onStart attaches a new CoinAdapter over `list`, so it
 * depends on mRecyView having been assigned in onViewCreated first.
 */
package app.velsalix

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.velsalix.adapter.CoinAdapter

import com.google.firebase.functions.FirebaseFunctions

class ShopFragment : Fragment(), View.OnClickListener {
    private lateinit var functions: FirebaseFunctions
    private lateinit var mRecyView: RecyclerView
    /**
     * Stays null until onViewCreated runs, so it cannot be used from onCreateView.
     */
    var navConroller : NavController? = null
    /**
     * Built anew for every view this fragment creates, since a layout manager serves one list only.
     */
    private lateinit var linearLayoutManager: LinearLayoutManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val theview = inflater.inflate(R.layout.fragment_shop, container, false)

        // Find the TextView and set its text
        val currentPointsText = theview.findViewById<TextView>(R.id.current_points_text)
        // The label is set once, when the view is inflated, so later changes to `current` show
        // only after the view is created again.
        currentPointsText.text = current.toString()

        // Return the inflated view
        return theview
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navConroller = Navigation.findNavController(view)

        mRecyView = view.findViewById<RecyclerView>(R.id.coins_recycle_view)


        linearLayoutManager = LinearLayoutManager(context)
        // Reversing the layout and stacking from the end puts the last element of the list at the
        // top of the screen.
        linearLayoutManager.reverseLayout = true
        linearLayoutManager.stackFromEnd = true
        mRecyView.layoutManager = linearLayoutManager

        val fadeIn = AlphaAnimation(0.0F, 1.0F)
        // Over 2000 ms the list goes from fully transparent to opaque; with fillAfter false the
        // view simply keeps its normal look once the animation ends.
        fadeIn.duration = 2000

        fadeIn.startOffset = 0
        fadeIn.fillAfter = false

        mRecyView.startAnimation(fadeIn)

        }



    override fun onClick(v: View?) {
        when (v!!.id) {
        }
    }



    override fun onStart() {
        // A new adapter is built each time the fragment becomes visible, so the list shows
        // whatever `list` holds at that moment.
        val coinAdapter = CoinAdapter(list)

        coinAdapter.notifyDataSetChanged()

        mRecyView.adapter = coinAdapter
        super.onStart()
    }


    fun withdraw() {
    }

}
