/*
 * Turns styled editor text into an HTML string. convert splits the text into paragraphs with
 * Paragraphs.of and reads each paragraph's numbering and alignment. It then wraps each run of
 * numbered paragraphs in one list and each aligned paragraph in a div. inline walks a paragraph
 * from one span boundary to the next and asks styles for the tags that cover each whole stretch.
 * It keeps a stack of open tags, so only the tags that change are closed and reopened, and closing
 * derives each end tag from its opening tag.
 */
package com.dorrilor.onegravity.rteditor.api.format;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import com.dorrilor.onegravity.rteditor.spans.Paragraphs;

import java.util.ArrayList;
import java.util.List;

/**
 * Vendored rich text editor: the formats RTEditText.getText(RTFormat) can give. HTML writes bold,
 * italic, underline and links as {@code <b> <i> <u> <a href>}, pictures as
 * {@code <img src="file path">}, numbered paragraphs as {@code <ol><li>}, centred and right-aligned
 * paragraphs as {@code <div style="text-align:...">}, and other line breaks as {@code <br/>}.
 * Empty text gives "".
 */
public final class RTFormat {

    /**
     * The class's only instance, since the constructor is private.
     */
    public static final RTFormat HTML = new RTFormat();

    private RTFormat() {
    }

    /** The text in this format. */
    public String convert(Spanned text) {
        List<int[]> paragraphs = Paragraphs.of(text);
        int count = paragraphs.size();
        boolean[] numbered = new boolean[count];
        Layout.Alignment[] aligns = new Layout.Alignment[count];
        for (int p = 0; p < count; p++) {
            numbered[p] = Paragraphs.numbered(text, paragraphs.get(p));
            aligns[p] = Paragraphs.alignment(text, paragraphs.get(p));
        }

        StringBuilder out = new StringBuilder();
        for (int p = 0; p < count; p++) {
            // A list opens at the first numbered paragraph of a run and closes after its last, so
            // three numbered paragraphs in a row give one <ol> with three <li>.
            if (numbered[p] && (p == 0 || !numbered[p - 1])) out.append("<ol>");
            String inner = inline(text, paragraphs.get(p)[0], paragraphs.get(p)[1]);
            if (aligns[p] != Layout.Alignment.ALIGN_NORMAL) {
                // Any alignment other than normal and centre, such as ALIGN_OPPOSITE, is written
                // as end.
                inner = "<div style=\"text-align:" + (aligns[p] == Layout.Alignment.ALIGN_CENTER ? "center" : "end")
                        + ";\">" + inner + "</div>";
            }
            if (numbered[p]) {
                out.append("<li>").append(inner).append("</li>");
                if (p == count - 1 || !numbered[p + 1]) out.append("</ol>");
            } else {
                out.append(inner);
                // A line break between two plain paragraphs; lists and aligned blocks break by themselves.
                if (p < count - 1 && plain(numbered, aligns, p) && plain(numbered, aligns, p + 1)) {
                    out.append("<br/>");
                }
            }
        }
        return out.toString();
    }

    private static boolean plain(boolean[] numbered, Layout.Alignment[] aligns, int p) {
        return !numbered[p] && aligns[p] == Layout.Alignment.ALIGN_NORMAL;
    }

    /** The characters of [start, end) with their character styles as nested tags. */
    private static String inline(Spanned text, int start, int end) {
        StringBuilder out = new StringBuilder();
        List<String> open = new ArrayList<>();
        int i = start;
        while (i < end) {
            // Each step covers a stretch in which no span starts or ends, so one set of style tags
            // holds for the whole of it.
            int next = text.nextSpanTransition(i, end, Object.class);
            List<String> wanted = styles(text, i, next);
            int same = 0;
            while (same < open.size() && same < wanted.size() && open.get(same).equals(wanted.get(same))) same++;
            for (int k = open.size() - 1; k >= same; k--) out.append(closing(open.remove(k)));
            for (int k = same; k < wanted.size(); k++) {
                out.append(wanted.get(k));
                open.add(wanted.get(k));
            }
            for (int k = i; k < next; k++) {
                ImageSpan[] images = text.getSpans(k, k + 1, ImageSpan.class);
                // A picture is written once, at the start of its span, and the characters it
                // covers are skipped up to the end of this stretch; k is set one short because the
                // loop then adds one.
                if (images.length > 0 && text.getSpanStart(images[0]) == k) {
                    out.append("<img src=\"").append(images[0].getSource()).append("\">");
                    k = Math.min(next, text.getSpanEnd(images[0])) - 1;
                    continue;
                }
                char c = text.charAt(k);
                switch (c) {
                    case '<': out.append("&lt;"); break;
                    case '>': out.append("&gt;"); break;
                    case '&': out.append("&amp;"); break;
                    case '"': out.append("&quot;"); break;
                    case ' ':
                        // The second and later spaces of a run become &nbsp; so HTML does not fold
                        // them into one space; three spaces give a space, &nbsp; and &nbsp;.
                        out.append(k > start && text.charAt(k - 1) == ' ' ? "&nbsp;" : " ");
                        break;
                    default: out.append(c);
                }
            }
            i = next;
        }
        // Tags still open at the end of the paragraph are closed innermost first, so each
        // paragraph's markup is complete on its own.
        for (int k = open.size() - 1; k >= 0; k--) out.append(closing(open.get(k)));
        return out.toString();
    }

    /** Opening tags, outermost first, of the styles covering all of [start, end). */
    private static List<String> styles(Spanned text, int start, int end) {
        boolean bold = false, italic = false, underline = false;
        String href = null;
        for (Object span : text.getSpans(start, end, Object.class)) {
            // Only spans covering the whole stretch count; getSpans also returns spans that merely
            // touch its edges, and this test drops them.
            if (text.getSpanStart(span) > start || text.getSpanEnd(span) < end) continue;
            if (span instanceof StyleSpan) {
                int style = ((StyleSpan) span).getStyle();
                // A bold-italic StyleSpan sets both flags through its bits.
                bold |= (style & Typeface.BOLD) != 0;
                italic |= (style & Typeface.ITALIC) != 0;
            } else if (span instanceof UnderlineSpan) {
                underline = true;
            } else if (span instanceof URLSpan) {
                // If several links cover the stretch, the last one returned wins.
                href = ((URLSpan) span).getURL();
            }
        }
        List<String> tags = new ArrayList<>();
        // The link is always outermost, followed by b, i and u; this fixed order lets inline
        // compare the open and wanted tag lists by position.
        if (href != null) tags.add("<a href=\"" + href.replace("\"", "&quot;") + "\">");
        if (bold) tags.add("<b>");
        if (italic) tags.add("<i>");
        if (underline) tags.add("<u>");
        return tags;
    }

    private static String closing(String tag) {
        // For a link the tag name is the single letter after '<', giving </a>; for the others it
        // is the text between '<' and '>', so <b> gives </b>.
        return "</" + tag.substring(1, tag.startsWith("<a ") ? 2 : tag.length() - 1) + ">";
    }
}
