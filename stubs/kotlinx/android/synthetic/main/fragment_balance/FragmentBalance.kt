// Stand-in for kotlin-android-extensions' synthetic views of fragment_balance (its compiler plugin
// needs Kotlin 1.9 or older, which fails here): the views that BalanceFragment3 uses, looked up in
// the fragment's view.
package kotlinx.android.synthetic.main.fragment_balance

import android.widget.TextView
import androidx.fragment.app.Fragment
import app.velsalix.R

val Fragment.total_earn_text: TextView
    get() = requireView().findViewById(R.id.total_earn_text)

val Fragment.spent_text: TextView
    get() = requireView().findViewById(R.id.spent_text)

val Fragment.current_points_text: TextView
    get() = requireView().findViewById(R.id.current_points_text)
