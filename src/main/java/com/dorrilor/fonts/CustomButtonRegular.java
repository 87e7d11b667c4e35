/*
 * Button that applies the regular Arial Rounded asset font in each of its three constructors.
 */
package com.dorrilor.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButtonRegular extends Button {

    public CustomButtonRegular(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public CustomButtonRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public CustomButtonRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context);
    }

    /**
     * FontCache loads the asset once and reuses it. If the load fails, FontCache returns null and
     * that null goes to setTypeface.
     */
    private void applyCustomFont(Context context) {
        Typeface customFont = FontCache.getTypeface("fonts/arial_rounded_mt_regular.ttf", context);
        setTypeface(customFont);
    }
}
