// Stand-in for the host: the blinking text cursor of edit boxes (a bar inside text, "_" at its end).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class TextCursorUtils {
    private TextCursorUtils() {}

    public static boolean isCursorVisible(long millisSinceFocus) { return millisSinceFocus / 300 % 2 == 0; }

    public static void extractInsertCursor(GuiGraphicsExtractor graphics, int x, int y, int color, int height) {
        graphics.fill(x, y, x + 1, y + height, color);
    }

    public static void extractAppendCursor(GuiGraphicsExtractor graphics, Font font, int x, int y, int color, boolean shadow) {
        graphics.text(font, "_", x, y, color, shadow);
    }
}
