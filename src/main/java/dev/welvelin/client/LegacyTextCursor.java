/*
 * Draws text-field carets, a blinking state plus either a one-pixel bar or an underscore glyph, as
 * static helpers with no shared state.
 */
package dev.welvelin.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Cursor blink and caret drawing for text fields. */
public final class LegacyTextCursor {

	public static boolean isCursorVisible(long gameTimeMillis) {
		// Alternates every 300 ms: 650 / 300 = 2, which is even, so visible.
		return gameTimeMillis / 300L % 2L == 0L;
	}

	public static void extractInsertCursor(GuiGraphics g, int cursorX, int drawY, int color, int lineHeight) {
		// One pixel wide, spanning from one pixel above drawY down to drawY + lineHeight.
		g.fill(cursorX, drawY - 1, cursorX + 1, drawY + lineHeight, color);
	}

	public static void extractAppendCursor(GuiGraphics g, Font font, int textEndX, int drawY, int color, boolean shadow) {
		g.drawString(font, "_", textEndX, drawY, color, shadow);
	}

	private LegacyTextCursor() {
	}
}
