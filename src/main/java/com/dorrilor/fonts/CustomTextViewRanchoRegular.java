/*
 * TextView that applies the Rancho Regular asset font in each of its three constructors, matching
 * the Rancho button.
 */
package com.dorrilor.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextViewRanchoRegular extends TextView {

    public CustomTextViewRanchoRegular(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public CustomTextViewRanchoRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public CustomTextViewRanchoRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context);
    }

    /**
     * FontCache loads the asset once and reuses it. If that load fails, null is passed to
     * setTypeface.
     */
    private void applyCustomFont(Context context) {
        Typeface customFont = FontCache.getTypeface("fonts/Rancho-Regular.ttf", context);
        setTypeface(customFont);
    }
}
