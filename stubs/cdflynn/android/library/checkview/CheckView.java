// Stand-in for CheckView (not served here): a plain square that turns from grey to green when checked.
package cdflynn.android.library.checkview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class CheckView extends View {
    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public void check() {
        setBackgroundColor(Color.rgb(0x7E, 0xD9, 0x57));
    }
}
