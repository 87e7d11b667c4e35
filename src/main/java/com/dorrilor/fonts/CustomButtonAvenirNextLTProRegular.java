/*
 * Button whose three constructors each end by applying the AvenirNextLTPro Regular asset font, so
 * it looks the same whether inflated from XML or built in code.
 */
package com.dorrilor.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButtonAvenirNextLTProRegular extends Button {

    public CustomButtonAvenirNextLTProRegular(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public CustomButtonAvenirNextLTProRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public CustomButtonAvenirNextLTProRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context);
    }

    /**
     * The typeface comes from FontCache. If the asset fails to load, null is passed to
     * setTypeface.
     */
    private void applyCustomFont(Context context) {
        Typeface customFont = FontCache.getTypeface("fonts/AvenirNextLTPro-Regular.otf", context);
        setTypeface(customFont);
    }
}
