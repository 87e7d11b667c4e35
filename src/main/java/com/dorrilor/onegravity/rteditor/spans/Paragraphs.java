package com.dorrilor.onegravity.rteditor.spans;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.AlignmentSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Vendored rich text editor: the paragraphs of a text, and the paragraph spans (numbering,
 * alignment) that apply to each.
 */
public final class Paragraphs {

    private Paragraphs() {
    }

    /** Each paragraph as {start, end}, end before its line break; empty text has none. */
    public static List<int[]> of(CharSequence text) {
        List<int[]> paragraphs = new ArrayList<>();
        if (text.length() == 0) return paragraphs;
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == '\n') {
                paragraphs.add(new int[]{start, i});
                start = i + 1;
            }
        }
        return paragraphs;
    }

    /** Whether the paragraph is an item of a numbered list. */
    public static boolean numbered(Spanned text, int[] paragraph) {
        return span(text, paragraph, NumberSpan.class) != null;
    }

    /** The paragraph's alignment (ALIGN_NORMAL without an alignment span). */
    public static Layout.Alignment alignment(Spanned text, int[] paragraph) {
        AlignmentSpan align = span(text, paragraph, AlignmentSpan.class);
        return align == null ? Layout.Alignment.ALIGN_NORMAL : align.getAlignment();
    }

    /** A span of the given kind covering part of the paragraph (or its position, when empty). */
    private static <T> T span(Spanned text, int[] paragraph, Class<T> kind) {
        int start = paragraph[0], end = paragraph[1];
        for (T span : text.getSpans(start, end, kind)) {
            int spanStart = text.getSpanStart(span), spanEnd = text.getSpanEnd(span);
            if (start == end ? spanStart <= start && spanEnd >= start : spanStart < end && spanEnd > start) {
                return span;
            }
        }
        return null;
    }
}
