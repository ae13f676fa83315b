/*
 * Asks for confirmation before resetting one tab of a WigoSettingsScreen. Yes calls resetSettings
 * on that screen and shows it again; No closes back to it, since it is also the previous screen.
 * The tab chooses the wording, and the MINE tab adds a note about sharing.
 */
package dev.welvelin.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Asks for confirmation before resetting the settings of one tab. */
public final class WigoResetScreen extends WigoScreen {
	private final WigoSettingsScreen settings;
	private final WigoSettingsScreen.Tab tab;
	private Button yes, no;

	public WigoResetScreen(WigoSettingsScreen settings, WigoSettingsScreen.Tab tab) {
		super(settings, "wigo.settings.reset.title");
		this.settings = settings;
		this.tab = tab;
	}

	@Override
	protected int preferredHeight() {
		return 170;
	}

	@Override
	protected void init() {
		yes = button(Component.translatable("gui.yes"), () -> {
			settings.resetSettings();
			// Returns to the same settings instance that opened this dialog.
			minecraft.gui.setScreen(settings);
		}, null);
		no = button(Component.translatable("gui.no"), this::onClose, null);
		layoutWidgets();
	}

	@Override
	public void layoutWidgets() {
		// Both buttons share one row 30 pixels above the body bottom, split in half with a 6-pixel
		// gap.
		int x = bodyX(), w = bodyWidth(), y = bodyBottom() - 30;
		yes.setRectangle((w - 6) / 2, 20, x, y);
		no.setRectangle((w - 6) / 2, 20, x + (w + 6) / 2, y);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
		super.extractRenderState(graphics, mouseX, mouseY, a);
		heading(graphics, null);
		paragraph(graphics, Component.translatable("wigo.settings.reset.confirm",
				Component.translatable(tab == WigoSettingsScreen.Tab.MINE
						? "wigo.settings.tab.mine" : "wigo.settings.tab.others")), 42, TEXT);
		// This note appears only for the MINE tab, placed below the confirmation text that starts
		// at 42.
		if (tab == WigoSettingsScreen.Tab.MINE)
			paragraph(graphics, Component.translatable("wigo.settings.reset.sharing"), 82, SECONDARY);
	}
}
