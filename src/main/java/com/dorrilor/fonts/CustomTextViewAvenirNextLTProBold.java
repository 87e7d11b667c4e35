/*
 * TextView that applies the AvenirNextLTPro Bold asset font in each of its three constructors, so
 * XML-inflated and coded instances match.
 */
package com.dorrilor.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextViewAvenirNextLTProBold extends TextView {

    public CustomTextViewAvenirNextLTProBold(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public CustomTextViewAvenirNextLTProBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public CustomTextViewAvenirNextLTProBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context);
    }

    /**
     * FontCache loads this asset once. A failed load gives null, which is then passed to
     * setTypeface.
     */
    private void applyCustomFont(Context context) {
        Typeface customFont = FontCache.getTypeface("fonts/AvenirNextLTPro-Bold.otf", context);
        setTypeface(customFont);
    }
}
