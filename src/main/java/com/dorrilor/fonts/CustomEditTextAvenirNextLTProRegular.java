/*
 * EditText that applies the AvenirNextLTPro Regular asset font in each of its three constructors,
 * so typed text uses it however the view was created.
 */
package com.dorrilor.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditTextAvenirNextLTProRegular extends EditText {

    public CustomEditTextAvenirNextLTProRegular(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public CustomEditTextAvenirNextLTProRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public CustomEditTextAvenirNextLTProRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context);
    }

    /**
     * Shares FontCache's single loaded typeface with the other views. A failed asset load passes
     * null to setTypeface.
     */
    private void applyCustomFont(Context context) {
        Typeface customFont = FontCache.getTypeface("fonts/AvenirNextLTPro-Regular.otf", context);
        setTypeface(customFont);
    }
}
