package com.dorrilor.onegravity.rteditor.effects;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.dorrilor.onegravity.rteditor.RTEditText;

/**
 * Vendored rich text editor: the effects RTManager.onEffectSelected applies to an editor's
 * selection. BOLD, ITALIC and UNDERLINE switch a character style on or off over the selection (at a
 * bare cursor, for the text typed there next); NUMBER switches the selected paragraphs in or out of
 * a numbered list; ALIGNMENT aligns them.
 */
public final class Effects {

    public abstract static class Effect<V> {
        public abstract void applyToSelection(RTEditText editor, V value);
    }

    public static final Effect<Boolean> BOLD = new StyleEffect(Typeface.BOLD);

    public static final Effect<Boolean> ITALIC = new StyleEffect(Typeface.ITALIC);

    public static final Effect<Boolean> UNDERLINE = new CharacterEffect() {
        @Override
        boolean isSpan(Object span) {
            return span instanceof UnderlineSpan;
        }

        @Override
        Object newSpan() {
            return new UnderlineSpan();
        }
    };

    public static final Effect<Boolean> NUMBER = new Effect<Boolean>() {
        @Override
        public void applyToSelection(RTEditText editor, Boolean value) {
            editor.changeParagraphs(value, null);
        }
    };

    public static final Effect<Layout.Alignment> ALIGNMENT = new Effect<Layout.Alignment>() {
        @Override
        public void applyToSelection(RTEditText editor, Layout.Alignment value) {
            editor.changeParagraphs(null, value);
        }
    };

    private Effects() {
    }

    private static class StyleEffect extends CharacterEffect {
        private final int style;

        StyleEffect(int style) {
            this.style = style;
        }

        @Override
        boolean isSpan(Object span) {
            return span instanceof StyleSpan && ((StyleSpan) span).getStyle() == style;
        }

        @Override
        Object newSpan() {
            return new StyleSpan(style);
        }
    }

    private abstract static class CharacterEffect extends Effect<Boolean> {
        abstract boolean isSpan(Object span);

        abstract Object newSpan();

        @Override
        public void applyToSelection(RTEditText editor, Boolean on) {
            Editable text = editor.getText();
            int start = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
            int end = Math.max(editor.getSelectionStart(), editor.getSelectionEnd());
            if (text == null || start < 0) return;
            int from = start, to = end;
            for (Object span : text.getSpans(start, end, Object.class)) {
                if (!isSpan(span)) continue;
                int spanStart = text.getSpanStart(span), spanEnd = text.getSpanEnd(span);
                boolean touches = start == end ? spanStart <= start && spanEnd >= start : spanStart < end && spanEnd > start;
                if (!touches) continue;
                text.removeSpan(span);
                if (on) {
                    from = Math.min(from, spanStart);
                    to = Math.max(to, spanEnd);
                } else {
                    // The part before the selection stops growing; the part after keeps the style.
                    if (spanStart < start) text.setSpan(newSpan(), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (spanEnd > end) text.setSpan(newSpan(), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
            if (on) {
                // At a bare cursor the empty span widens over the text typed into it.
                text.setSpan(newSpan(), from, to, from == to ? Spanned.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
    }
}
