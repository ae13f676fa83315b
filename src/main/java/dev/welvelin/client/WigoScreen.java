/*
 * Base for the mod's screens: a centered card whose size is the preferred size clamped to the
 * window. Subclasses supply the preferred size, create widgets in init, and place them in
 * layoutWidgets, which resize also triggers through repositionElements. The class provides helpers
 * for buttons, on/off labels, headings and wrapped paragraphs. The background draws a bevelled
 * card, and closing returns to the screen passed in.
 */
package dev.welvelin.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

/** Centered Minecraft card whose content is laid out explicitly. */
public abstract class WigoScreen extends Screen {
	protected static final int TEXT = 0xff404040;
	protected static final int SECONDARY = 0xff555555;
	protected final Screen previous;

	protected WigoScreen(Screen previous, String titleKey) {
		super(Component.translatable(titleKey));
		this.previous = previous;
	}

	/** The screen that was visible before this one opened, collapsing the path. */
	public Screen previousScreen() {
		// When screens are chained, this walks to the first ancestor that is not a WigoScreen. For
		// example, Reset to Settings to Home to some menu yields that menu.
		return previous instanceof WigoScreen parent ? parent.previousScreen() : previous;
	}

	protected int preferredWidth() {
		return 400;
	}

	protected int preferredHeight() {
		return 312;
	}

	protected int bodyWidth() {
		// This keeps a 12-pixel margin on each side; a window 300 wide with a preferred 400 gives
		// 276.
		return Math.min(preferredWidth(), width - 24);
	}

	protected int bodyX() {
		return (width - bodyWidth()) / 2;
	}

	protected int bodyHeight() {
		// This keeps an 8-pixel margin above and below.
		return Math.min(preferredHeight(), height - 16);
	}

	protected int bodyY() {
		return (height - bodyHeight()) / 2;
	}

	protected int bodyBottom() {
		return bodyY() + bodyHeight();
	}

	public abstract void layoutWidgets();

	@Override
	protected void repositionElements() {
		layoutWidgets();
	}

	protected Button button(Component message, Runnable action, String help) {
		// The bounds are placeholders; layoutWidgets sets the real rectangle.
		Button.Builder builder = Button.builder(message, button -> action.run()).bounds(0, 0, 100, 20);
		if (help != null)
			builder.tooltip(Tooltip.create(Component.translatable(help)));
		return addRenderableWidget(builder.build());
	}

	protected static Component toggle(String key, boolean value) {
		return Component.translatable("wigo.settings.toggle",
				Component.translatable(key),
				Component.translatable(value ? "options.on" : "options.off"));
	}

	protected void heading(GuiGraphicsExtractor graphics, String description) {
		// The title is centered on the whole window, 12 pixels below the card top.
		graphics.text(font, title, (width - font.width(title)) / 2, bodyY() + 12, TEXT, false);
		if (description != null) {
			MutableComponent text = Component.translatable(description);
			graphics.text(font, text, (width - font.width(text)) / 2, bodyY() + 60, SECONDARY, false);
		}
	}

	protected void paragraph(GuiGraphicsExtractor graphics, Component text, int y, int color) {
		// y is relative to the card top; the text wraps at the body width and each line advances
		// 11 pixels.
		y += bodyY();
		for (FormattedCharSequence line : font.split(text, bodyWidth())) {
			graphics.text(font, line, bodyX(), y, color, false);
			y += 11;
		}
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
		// outside a world use the regular menu background, inside one just dim the view
		if (minecraft.level == null)
			super.extractBackground(graphics, mouseX, mouseY, a);
		else
			graphics.fill(0, 0, width, height, 0x90101010);
		// The card extends 10 pixels beyond the body on each side, so the content sits inside the
		// border.
		int x = bodyX() - 10, right = bodyX() + bodyWidth() + 10, y = bodyY(), bottom = bodyBottom();
		// These two overlapping black fills each leave out one pixel at the corners, which gives
		// the outline cut corners.
		graphics.fill(x + 1, y, right - 1, bottom, 0xff000000);
		graphics.fill(x, y + 1, right, bottom - 1, 0xff000000);
		graphics.fill(x + 2, y + 2, right - 2, bottom - 2, 0xffc6c6c6);
		// White 2-pixel top and left edges with dark bottom and right edges give the raised bevel.
		graphics.fill(x + 2, y + 2, right - 2, y + 4, 0xffffffff);
		graphics.fill(x + 2, y + 2, x + 4, bottom - 2, 0xffffffff);
		graphics.fill(x + 2, bottom - 4, right - 2, bottom - 2, 0xff555555);
		graphics.fill(right - 4, y + 2, right - 2, bottom - 2, 0xff555555);
	}

	@Override
	public void onClose() {
		// This goes back to the direct parent, not to previousScreen's collapsed ancestor.
		minecraft.gui.setScreen(previous);
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false means opening these screens does not pause the game.
		return false;
	}
}
