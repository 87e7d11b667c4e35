/*
 * TextView that applies the AvenirNextLTPro Regular asset font in each of its three constructors,
 * the same font as the matching Button and EditText.
 */
package com.dorrilor.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextViewAvenirNextLTProRegular extends TextView {

    public CustomTextViewAvenirNextLTProRegular(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public CustomTextViewAvenirNextLTProRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public CustomTextViewAvenirNextLTProRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context);
    }

    /**
     * Shares that cached typeface through FontCache. If the asset cannot be loaded, null is handed
     * to setTypeface.
     */
    private void applyCustomFont(Context context) {
        Typeface customFont = FontCache.getTypeface("fonts/AvenirNextLTPro-Regular.otf", context);
        setTypeface(customFont);
    }
}
