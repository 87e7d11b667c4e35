/*
 * Stand-in for com.christophesmet.android.views.maskableframelayout.MaskableFrameLayout (the
 * android-maskable-layout library, not served by any registry here). The app only inflates it
 * around chat images and shows or hides it, so it is a plain FrameLayout without a mask.
 */
package com.christophesmet.android.views.maskableframelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaskableFrameLayout extends FrameLayout {

    public MaskableFrameLayout(Context context) {
        super(context);
    }

    public MaskableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
