package com.dorrilor.onegravity.rteditor.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * Vendored rich text editor: marks one paragraph as an item of a numbered list and draws its
 * number ("3.") in the paragraph's leading margin. RTEditText renumbers the items after each change.
 */
public class NumberSpan implements LeadingMarginSpan {

    private final int number;
    private final int margin;

    public NumberSpan(int number, int margin) {
        this.number = number;
        this.margin = margin;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return margin;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        if (!first || !(text instanceof Spanned) || ((Spanned) text).getSpanStart(this) != start) return;
        String label = number + ".";
        Paint.Style style = p.getStyle();
        p.setStyle(Paint.Style.FILL);
        float width = p.measureText(label);
        float left = dir > 0 ? x + margin - width - margin / 4f : x - margin + margin / 4f;
        c.drawText(label, left, baseline, p);
        p.setStyle(style);
    }
}
