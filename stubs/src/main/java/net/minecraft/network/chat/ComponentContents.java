// Stand-in for the host: what a text component shows before its siblings (literal text or a translation).
package net.minecraft.network.chat;

public interface ComponentContents {
    boolean visit(FormattedText.StyledSink sink, Style style);
}
