/*
 * Shows a small card with a toggle for Settings.enabled, a gear button that opens
 * WigoSettingsScreen, an info button that opens WigoInfoScreen, and a Done button. init creates
 * the widgets and places them through layoutWidgets, which the base class calls again on resize.
 * Every position is measured from the body rectangle, so the layout follows the clamped card size.
 */
package dev.welvelin.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** The small toggle surface: the quick toggle and the door to the full settings. */
public final class WigoHomeScreen extends WigoScreen {
	private Button enabled, settings, info, done;

	public WigoHomeScreen(Screen previous) {
		super(previous, "wigo.home.title");
	}

	@Override
	protected int preferredWidth() {
		return 220;
	}

	@Override
	protected int preferredHeight() {
		return 142;
	}

	@Override
	protected void init() {
		enabled = button(toggle("wigo.home.enabled", Settings.enabled), () -> {
			WigoClient.enabled(!Settings.enabled);
			// The label is rebuilt after the call from the stored Settings.enabled, not from the
			// requested value, so it shows whatever WigoClient.enabled actually stored.
			enabled.setMessage(toggle("wigo.home.enabled", Settings.enabled));
		}, "wigo.home.enabled.description");

		settings = addRenderableWidget(
				new WigoIconButton(Component.translatable("wigo.home.settings"),
						button -> minecraft.gui.setScreen(new WigoSettingsScreen(this)), null, true));
		info = addRenderableWidget(new WigoIconButton(Component.literal("Info"),
				button -> minecraft.gui.setScreen(new WigoInfoScreen(this)),
				Identifier.fromNamespaceAndPath("wigo", "textures/gui/info.png"), false));
		done = button(Component.translatable("gui.done"), this::onClose, null);
		layoutWidgets();
	}

	@Override
	public void layoutWidgets() {
		int x = bodyX(), y = bodyY(), w = bodyWidth();
		enabled.setRectangle(w, 20, x, y + 34);
		// With w=220 each half is 107 wide and the right one starts at x+113, leaving a 6-pixel
		// gap between them.
		settings.setRectangle((w - 6) / 2, 24, x, y + 64);
		info.setRectangle((w - 6) / 2, 24, x + (w + 6) / 2, y + 64);
		// Done is anchored 28 pixels above the body bottom, so it stays inside the card when the
		// window clamps the card's height.
		done.setRectangle(w, 20, x, bodyBottom() - 28);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
		super.extractRenderState(graphics, mouseX, mouseY, a);
		heading(graphics, null);
	}
}
