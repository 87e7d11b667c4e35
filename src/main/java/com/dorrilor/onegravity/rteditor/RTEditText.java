package com.dorrilor.onegravity.rteditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AlignmentSpan;
import android.text.style.BulletSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.dorrilor.onegravity.rteditor.api.format.RTFormat;
import com.dorrilor.onegravity.rteditor.spans.NumberSpan;
import com.dorrilor.onegravity.rteditor.spans.Paragraphs;

import java.util.List;

/**
 * Vendored rich text editor: an EditText whose content carries character styles, links, pictures,
 * numbered paragraphs and alignment as spans (set through RTManager), and which gives its content
 * as HTML through getText(RTFormat.HTML). After each edit the paragraph spans are laid out again,
 * one per paragraph, and the numbered paragraphs renumbered.
 */
public class RTEditText extends AppCompatEditText {

    private boolean richTextEditing = true;
    private boolean relayingParagraphs;

    public RTEditText(Context context) {
        super(context);
        init();
    }

    public RTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!relayingParagraphs) changeParagraphs(null, null);
            }
        });
    }

    /** Switches rich text on or off; a non-null content (HTML when rich) replaces the text. */
    public void setRichTextEditing(boolean useRichTextEditing, String content) {
        richTextEditing = useRichTextEditing;
        if (content == null) return;
        if (!useRichTextEditing) {
            setText(content);
            return;
        }
        Spanned html = Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                return imageDrawable(source);
            }
        }, null);
        SpannableString text = new SpannableString(html);
        for (BulletSpan bullet : text.getSpans(0, text.length(), BulletSpan.class)) {
            // This editor's only lists are numbered ones.
            text.setSpan(new NumberSpan(0, 0), text.getSpanStart(bullet), text.getSpanEnd(bullet), text.getSpanFlags(bullet));
            text.removeSpan(bullet);
        }
        setText(text);
    }

    public boolean isRichTextEditing() {
        return richTextEditing;
    }

    /** The content in the given format. */
    public String getText(RTFormat format) {
        return format.convert(getText());
    }

    /**
     * Puts the paragraphs touched by the selection into (true) or out of (false) the numbered list
     * and gives them the alignment, where these are not null; then lays out one numbering and one
     * alignment span per paragraph and renumbers.
     */
    public void changeParagraphs(Boolean numbered, Layout.Alignment alignment) {
        Editable text = getText();
        if (text == null) return;
        boolean any = text.getSpans(0, text.length(), NumberSpan.class).length > 0
                || text.getSpans(0, text.length(), AlignmentSpan.class).length > 0;
        if (!any && numbered != Boolean.TRUE && (alignment == null || alignment == Layout.Alignment.ALIGN_NORMAL)) {
            return;
        }
        int selStart = Math.min(getSelectionStart(), getSelectionEnd());
        int selEnd = Math.max(getSelectionStart(), getSelectionEnd());

        List<int[]> paragraphs = Paragraphs.of(text);
        if (paragraphs.isEmpty()) paragraphs.add(new int[]{0, 0});
        int count = paragraphs.size();
        boolean[] inList = new boolean[count];
        Layout.Alignment[] aligns = new Layout.Alignment[count];
        for (int p = 0; p < count; p++) {
            int[] para = paragraphs.get(p);
            inList[p] = Paragraphs.numbered(text, para);
            aligns[p] = Paragraphs.alignment(text, para);
            if (selStart >= 0 && para[0] <= selEnd && para[1] >= selStart) {
                if (numbered != null) inList[p] = numbered;
                if (alignment != null) aligns[p] = alignment;
            }
        }

        relayingParagraphs = true;
        try {
            for (NumberSpan span : text.getSpans(0, text.length(), NumberSpan.class)) text.removeSpan(span);
            for (AlignmentSpan span : text.getSpans(0, text.length(), AlignmentSpan.class)) text.removeSpan(span);
            int margin = Math.round(getTextSize() * 2);
            int number = 0;
            for (int p = 0; p < count; p++) {
                int[] para = paragraphs.get(p);
                boolean last = para[1] == text.length();
                // A paragraph's spans cover its line break and do not grow into the next paragraph;
                // the last paragraph's grow over text typed at its end.
                int end = last ? para[1] : para[1] + 1;
                int flags = last ? Spanned.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
                number = inList[p] ? number + 1 : 0;
                if (inList[p]) text.setSpan(new NumberSpan(number, margin), para[0], end, flags);
                if (aligns[p] != Layout.Alignment.ALIGN_NORMAL) {
                    text.setSpan(new AlignmentSpan.Standard(aligns[p]), para[0], end, flags);
                }
            }
        } finally {
            relayingParagraphs = false;
        }
    }

    /** Makes [start, end) a link to url; with no text selected, inserts label (or the url) as the link. */
    public void insertLink(int start, int end, String url, String label) {
        Editable text = getText();
        if (text == null) return;
        if (start == end) {
            String shown = label == null || label.trim().length() == 0 ? url : label;
            text.insert(start, shown);
            end = start + shown.length();
        }
        for (URLSpan old : text.getSpans(start, end, URLSpan.class)) {
            if (text.getSpanStart(old) < end && text.getSpanEnd(old) > start) text.removeSpan(old);
        }
        text.setSpan(new URLSpan(url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** Replaces the selection with the picture of the file at path ({@code <img src="path">} in HTML). */
    public void insertImage(String path) {
        Editable text = getText();
        if (text == null) return;
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        SpannableString picture = new SpannableString("\uFFFC");
        picture.setSpan(new ImageSpan(imageDrawable(path), path), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.replace(start, end, picture);
    }

    /** The picture of a local file, scaled down to the editor's width; a grey square if unreadable. */
    private Drawable imageDrawable(String path) {
        int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (maxWidth <= 0) maxWidth = getResources().getDisplayMetrics().widthPixels / 2;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth) options.inSampleSize *= 2;
        Bitmap bitmap = bounds.outWidth > 0 ? BitmapFactory.decodeFile(path, options) : null;
        Drawable drawable;
        int width, height;
        if (bitmap != null && bitmap.getWidth() > 0) {
            drawable = new BitmapDrawable(getResources(), bitmap);
            width = Math.min(maxWidth, bitmap.getWidth());
            height = bitmap.getHeight() * width / bitmap.getWidth();
        } else {
            drawable = new ColorDrawable(Color.LTGRAY);
            width = height = Math.round(getTextSize() * 3);
        }
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }
}
