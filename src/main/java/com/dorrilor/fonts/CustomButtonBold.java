/*
 * Button that applies the bold Arial Rounded asset font in each of its three constructors, whether
 * inflated or built in code.
 */
package com.dorrilor.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButtonBold extends Button {

    public CustomButtonBold(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public CustomButtonBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public CustomButtonBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context);
    }

    /**
     * FontCache loads the file once. A failed load yields null, which is then handed to
     * setTypeface.
     */
    private void applyCustomFont(Context context) {
        Typeface customFont = FontCache.getTypeface("fonts/arial_rounded_mt_bold.TTF", context);
        setTypeface(customFont);
    }
}
