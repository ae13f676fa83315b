// Stand-in for the host: text that hands out its runs of characters with their styles.
package net.minecraft.network.chat;

public interface FormattedText {
    /** Hands each run with its style (merged onto {@code parent}) to the sink; false once the sink stops. */
    boolean visit(StyledSink sink, Style parent);

    interface StyledSink {
        boolean accept(Style style, String text);
    }

    default String getString() {
        StringBuilder out = new StringBuilder();
        visit((style, text) -> {
            out.append(text);
            return true;
        }, Style.EMPTY);
        return out.toString();
    }

    static FormattedText of(String text) {
        // Empty text skips the sink here; the game still passes it.
        return (sink, parent) -> text.isEmpty() || sink.accept(parent, text);
    }
}
