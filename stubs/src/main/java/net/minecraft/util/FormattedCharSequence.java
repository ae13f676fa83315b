// Stand-in for the host: text in display order, as styled code points.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                // A lone surrogate is passed on as is here; vanilla passes U+FFFD instead.
                int point = text.codePointAt(i);
                if (!sink.accept(i, style, point)) return false;
                i += Character.charCount(point);
            }
            return true;
        };
    }
}
