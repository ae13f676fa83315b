// Stand-in for the host: one line (or image) of a tooltip as drawn.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.FormattedCharSequence;

public interface ClientTooltipComponent {
    static ClientTooltipComponent create(FormattedCharSequence text) { return new Text(text); }

    int getWidth(Font font);
    int getHeight(Font font);
    default void extractText(GuiGraphicsExtractor graphics, Font font, int x, int y) {}

    record Text(FormattedCharSequence text) implements ClientTooltipComponent {
        @Override public int getWidth(Font font) { return font.width(text); }
        @Override public int getHeight(Font font) { return 10; }
        @Override public void extractText(GuiGraphicsExtractor graphics, Font font, int x, int y) { graphics.text(font, text, x, y, -1, true); }
    }
}
