// Stand-in for the host: the GUI font, fixed 6 px per character and 9 px per line.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    public record PreparedText(ScreenRectangle bounds) {}

    /**
     * This counts every code point, formatting codes included, whereas the game's Font sums glyph
     * advances and skips § formatting codes.
     */
    public int width(String text) { return text.codePointCount(0, text.length()) * CHAR_WIDTH; }
    public int width(FormattedText text) { return width(text.getString()); }

    public int width(FormattedCharSequence text) {
        int[] count = {0};
        text.accept((index, style, codepoint) -> { count[0]++; return true; });
        return count[0] * CHAR_WIDTH;
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        return text.codePointCount(0, text.length()) <= chars ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }

    public PreparedText prepareText(FormattedCharSequence text, float x, float y, int color, boolean shadow, boolean includeEmpty, int background) {
        int width = width(text);
        return new PreparedText(width == 0 && !includeEmpty ? null : new ScreenRectangle((int) x, (int) y, width, lineHeight));
    }

    /** Wraps at spaces (or mid-word when a word is too long) and at line breaks. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        FormattedCharSequence whole = text instanceof Component component ? component.getVisualOrderText()
                : FormattedCharSequence.forward(text.getString(), Style.EMPTY);
        List<Style> styles = new ArrayList<>();
        List<Integer> points = new ArrayList<>();
        whole.accept((index, style, codepoint) -> { styles.add(style); points.add(codepoint); return true; });
        int max = Math.max(1, maxWidth / CHAR_WIDTH);
        if (points.size() <= max && !points.contains((int) '\n')) return List.of(whole);
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        while (start < points.size()) {
            int end = start, space = -1;
            while (end < points.size() && points.get(end) != '\n' && end - start < max) {
                if (points.get(end) == ' ') space = end;
                end++;
            }
            int next = end;
            if (end < points.size() && (points.get(end) == '\n' || points.get(end) == ' ')) next = end + 1;
            else if (end < points.size() && space > start) { end = space; next = space + 1; }
            int from = start, to = end;
            lines.add(sink -> {
                for (int i = from; i < to; i++) if (!sink.accept(i - from, styles.get(i), points.get(i))) return false;
                return true;
            });
            start = next;
        }
        return lines;
    }
}
