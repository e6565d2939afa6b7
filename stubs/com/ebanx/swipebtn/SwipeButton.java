// Stand-in for swipe-button (not served here): a button that a swipe across more than half its
// width, or a click, makes active (green); it then calls onActive. Another swipe or click, or
// toggleState(), makes it inactive (dark blue) again. While disabled it ignores both.
package com.ebanx.swipebtn;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

public class SwipeButton extends AppCompatButton {
    private OnActiveListener onActiveListener;
    private Drawable disabledDrawable;
    private boolean active;
    private float downX;

    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        showState();
    }

    public void setOnActiveListener(OnActiveListener onActiveListener) {
        this.onActiveListener = onActiveListener;
    }

    /** Shown at the start of the button while it is inactive. */
    public void setDisabledDrawable(Drawable drawable) {
        disabledDrawable = drawable;
        showState();
    }

    public void toggleState() {
        active = !active;
        showState();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getX() - downX > getWidth() / 2f) {
            setPressed(false);
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (isEnabled()) {
            toggleState();
            if (active && onActiveListener != null) {
                onActiveListener.onActive();
            }
        }
        return handled;
    }

    private void showState() {
        setBackgroundColor(active ? Color.rgb(0x7E, 0xD9, 0x57) : Color.rgb(0x0D, 0x2B, 0x5C));
        setTextColor(active ? Color.BLACK : Color.WHITE);
        setCompoundDrawablesWithIntrinsicBounds(active ? null : disabledDrawable, null, null, null);
    }
}
