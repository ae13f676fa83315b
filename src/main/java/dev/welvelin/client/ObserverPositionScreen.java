/*
 * A full-screen editor where the badge follows the mouse with a sample count of "0". A right click
 * stores the badge's position and closes.
 */
package dev.welvelin.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Fullscreen canvas where a right click places the observer badge. */
public final class ObserverPositionScreen extends WigoScreen {
    public ObserverPositionScreen(WigoSettingsScreen previous) {
        super(previous, "wigo.settings.observers.position");
    }

    @Override protected void init() {}

    @Override public void layoutWidgets() {}

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        graphics.fill(0, 0, width, height, 0x90101010);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        super.extractRenderState(graphics, mouseX, mouseY, partial);
        graphics.centeredText(font, Component.translatable("wigo.settings.observers.place"), width / 2, 16, 0xFFFFFFFF);
        graphics.centeredText(font, Component.translatable("wigo.settings.observers.cancel"), width / 2, 29, 0xFFBBBBBB);
        ObserverBadge.paint(graphics, width, height, mouseX, mouseY, "0");
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only button 1, the right button, is handled; others return false and fall through.
        if (event.buttonInfo().button() != 1) return false;
        ObserverBadgeLayout layout = ObserverBadgeLayout.at(width, height, event.x(), event.y(), font.width("0"));
        // Stores the clamped eye centre, not the raw click, as a screen fraction; e.g. width 400
        // and eyeX 100 give (100+6)/400 = 0.265.
        Settings.observerX = (double) (layout.eyeX() + ObserverBadgeLayout.EYE_WIDTH / 2) / width;
        Settings.observerY = (double) (layout.y() + ObserverBadgeLayout.HEIGHT / 2) / height;
        Settings.save();
        onClose();
        return true;
    }
}
