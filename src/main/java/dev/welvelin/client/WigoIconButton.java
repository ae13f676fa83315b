/*
 * Draws a button whose 16x16 icon slot is filled by a texture, a cursor sprite, or one of two
 * hand-drawn pixel patterns, centered together with its label. The constructor creates a 100x20
 * button at the origin, and callers place it with setRectangle. resetButton and cursorButton set
 * their extra field after construction. The icon sources are not exclusive: every one that is set
 * draws, in the order texture, cursor, gear, reset.
 */
package dev.welvelin.client;

import dev.welvelin.config.CursorStyle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

final class WigoIconButton extends Button {
	private final Identifier icon;
	private final boolean gear;
	/**
	 * These are not final because only the factory methods set them, after the constructor has
	 * run.
	 */
	private boolean reset;
	private CursorStyle cursor;

	WigoIconButton(Component text, OnPress press, Identifier icon, boolean gear) {
		super(0, 0, 100, 20, text, press, DEFAULT_NARRATION);
		this.icon = icon;
		this.gear = gear;
	}

	static WigoIconButton resetButton(OnPress press) {
		WigoIconButton button = new WigoIconButton(Component.empty(), press, null, false);
		button.reset = true;
		return button;
	}

	static WigoIconButton cursorButton(Component text, OnPress press, CursorStyle cursor) {
		WigoIconButton button = new WigoIconButton(text, press, null, false);
		button.cursor = cursor;
		return button;
	}

	@Override
	protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
		extractDefaultSprite(graphics);
		Font font = Minecraft.getInstance().font;
		int labelWidth = font.width(getMessage());
		// when there's a label, center the whole "icon + gap + text" group
		int group = 16 + (labelWidth > 0 ? 4 + labelWidth : 0);
		int left = getX() + (getWidth() - group) / 2;
		int top = getY() + (getHeight() - 16) / 2;
		// The text alpha comes from the widget alpha in the top byte; the text is white when
		// active and grey when inactive.
		if (labelWidth > 0)
			graphics.centeredText(font, getMessage(), left + 20 + labelWidth / 2,
					getY() + (getHeight() - 8) / 2, ((int) Math.ceil(alpha * 255) << 24)
							| (active ? 0xffffff : 0xa0a0a0));
		if (icon != null)
			graphics.blit(RenderPipelines.GUI_TEXTURED, icon, left, top,
					0, 0, 16, 16, 16, 16);
		if (cursor != null)
			CursorSprites.icon(graphics, cursor, left, top);
		// draw a small gear by hand, one pixel per '#'
		if (gear) {
			// Each '#' in this 12x12 pattern becomes a 1x1 fill, offset 2 pixels so it sits
			// centered in the 16x16 icon slot.
			String[] gearPixels = {"    ####    ", " ## #### ## ", " ########## ",
					"  ###  ###  ", "####    ####", "###      ###",
					"###      ###", "####    ####", "  ###  ###  ",
					" ########## ", " ## #### ## ", "    ####    "};
			for (int py = 0; py < gearPixels.length; py++)
				for (int px = 0; px < gearPixels[py].length(); px++)
					if (gearPixels[py].charAt(px) == '#')
						graphics.fill(left + 2 + px, top + 2 + py, left + 3 + px,
								top + 3 + py, 0xffe0e0e0);
		}
		if (reset) {
			// This uses the same one-pixel-per-'#' scheme and the same 2-pixel offset as the gear
			// pattern.
			String[] pixels = {"   #####    ", "  #######   ", " ###   ###  ",
					" ##     ##  ", "###      ## ", "####     ## ",
					"#####    ## ", "         ## ", " ##     ##  ",
					" ###   ###  ", "  #######   ", "   #####    "};
			for (int py = 0; py < pixels.length; py++)
				for (int px = 0; px < pixels[py].length(); px++)
					if (pixels[py].charAt(px) == '#')
						graphics.fill(left + 2 + px, top + 2 + py, left + 3 + px,
								top + 3 + py, 0xffe0e0e0);
		}
	}
}
