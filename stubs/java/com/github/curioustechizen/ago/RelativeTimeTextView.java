/*
 * Stand-in for com.github.curioustechizen.ago.RelativeTimeTextView (the relative-time-textview
 * library, not served by any registry here). Written from the app's calls: setReferenceTime(long)
 * on a TextView. It shows the reference time relative to now ("5 minutes ago") and refreshes the
 * text once a minute while it is on screen.
 */
package com.github.curioustechizen.ago;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RelativeTimeTextView extends AppCompatTextView {

    private long referenceTime = -1;
    /** The text last shown for referenceTime; once other text replaces it, refreshing stops. */
    private String shown;

    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            if (shown == null || !shown.equals(getText().toString())) return;
            showRelativeTime();
            postDelayed(this, DateUtils.MINUTE_IN_MILLIS);
        }
    };

    public RelativeTimeTextView(Context context) {
        super(context);
    }

    public RelativeTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The time, in milliseconds since the epoch, that the text is relative to. */
    public void setReferenceTime(long referenceTime) {
        this.referenceTime = referenceTime;
        removeCallbacks(refresher);
        showRelativeTime();
        if (isAttachedToWindow()) {
            postDelayed(refresher, DateUtils.MINUTE_IN_MILLIS);
        }
    }

    private void showRelativeTime() {
        if (referenceTime < 0) return;
        shown = DateUtils.getRelativeTimeSpanString(referenceTime, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        setText(shown);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (referenceTime >= 0) {
            refresher.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(refresher);
        super.onDetachedFromWindow();
    }
}
