/*
 * AppCompatButton that applies the Rancho Regular asset font after each of its three superclass
 * constructors, so inflated and coded instances match.
 */
package com.dorrilor.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CustomButtonRanchoRegular extends AppCompatButton {

    public CustomButtonRanchoRegular(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public CustomButtonRanchoRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public CustomButtonRanchoRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context);
    }

    /**
     * Gets the cached typeface from FontCache. On a failed asset load, null reaches setTypeface.
     */
    private void applyCustomFont(Context context) {
        Typeface customFont = FontCache.getTypeface("fonts/Rancho-Regular.ttf", context);
        setTypeface(customFont);
    }
}
