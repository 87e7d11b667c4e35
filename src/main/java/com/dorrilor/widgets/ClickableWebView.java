package com.dorrilor.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;

/**
 * WebView that reports a tap on an image of its page to an OnWebViewClicked listener, with the
 * image's URL (from the hit test of the tap).
 */
public class ClickableWebView extends WebView {

    private OnWebViewClicked onWebViewClicked;
    private final GestureDetector gestureDetector;

    public ClickableWebView(Context context) {
        this(context, null);
    }

    public ClickableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                HitTestResult result = getHitTestResult();
                if (onWebViewClicked != null && result != null && result.getExtra() != null
                        && (result.getType() == HitTestResult.IMAGE_TYPE
                        || result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                    onWebViewClicked.onClick(result.getExtra());
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnWebViewClickListener(OnWebViewClicked onWebViewClicked) {
        this.onWebViewClicked = onWebViewClicked;
    }

    public void setCookiesEnabled(boolean enabled) {
        CookieManager.getInstance().setAcceptCookie(enabled);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
