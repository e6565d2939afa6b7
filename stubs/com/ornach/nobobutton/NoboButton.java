// Stand-in for NoboButton (not served here): a plain button.
package com.ornach.nobobutton;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class NoboButton extends AppCompatButton {
    public NoboButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
