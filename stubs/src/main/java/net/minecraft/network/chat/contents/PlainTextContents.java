// Stand-in for the host: literal text contents.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public record PlainTextContents(String text) implements ComponentContents {
    @Override public boolean visit(FormattedText.StyledSink sink, Style style) {
        return text.isEmpty() || sink.accept(style, text);
    }
}
