// Stand-in for the host: orders formatted text for display (left to right only: no right-to-left language here).
package net.minecraft.client.resources.language;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public final class FormattedBidiReorder {
    private FormattedBidiReorder() {}

    public static FormattedCharSequence reorder(FormattedText text, boolean rightToLeft) {
        return sink -> text.visit((style, run) -> FormattedCharSequence.forward(run, style).accept(sink), Style.EMPTY);
    }
}
