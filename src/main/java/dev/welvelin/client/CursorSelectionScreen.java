/*
 * Screen listing every cursor style as a button in two columns, plus a Done button. Picking a
 * style saves it at once and disables that style's button. Button i in choices stands for
 * CursorStyle.values()[i], which refreshSelection depends on.
 */
package dev.welvelin.client;

import dev.welvelin.config.CursorStyle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Screen for choosing the cursor style; the current choice is shown disabled. */
public final class CursorSelectionScreen extends WigoScreen {
    private final List<Button> choices = new ArrayList<>();
    private Button done;

    public CursorSelectionScreen(final WigoSettingsScreen previous) {
        super(previous, "wigo.settings.cursor.title");
    }

    @Override protected int preferredWidth() { return 360; }
    @Override protected int preferredHeight() { return 214; }

    @Override
    protected void init() {
        // Cleared first so a repeated init leaves no stale buttons whose indices no longer match
        // CursorStyle.values().
        choices.clear();
        for (final var style : CursorStyle.values()) {
            final WigoIconButton choice = addRenderableWidget(WigoIconButton.cursorButton(Component.translatable(style.label()), _ -> {
                Settings.cursorStyle = style;
                Settings.save();
                refreshSelection();
            }, style));
            choices.add(choice);
        }
        done = button(Component.translatable("gui.done"), this::onClose, null);
        refreshSelection();
        layoutWidgets();
    }

    private void refreshSelection() {
        // Relies on choices being filled in CursorStyle.values() order, as init does.
        for (int i = 0; i < choices.size(); i++) choices.get(i).active = CursorStyle.values()[i] != Settings.cursorStyle;
    }

    @Override
    public void layoutWidgets() {
        final int columns = 2;
        final int gap = 6;
        // Example: bodyWidth 300 gives cells of 147, and the second column starts at bodyX + 153.
        final int cell = (bodyWidth() - gap) / columns;
        // The row step is clamped to 21..30 pixels; the buttons are 20 high, so rows never
        // overlap.
        final int step = Math.max(21, Math.min(30, (bodyHeight() - 64) / 4));
        for (int i = 0; i < choices.size(); i++) choices.get(i).setRectangle(cell, 20,
                bodyX() + i % columns * (cell + gap),
                bodyY() + 34 + i / columns * step);
        done.setRectangle(bodyWidth(), 20, bodyX(), bodyBottom() - 26);
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor g, final int x, final int y, final float delta) {
        super.extractRenderState(g, x, y, delta);
        heading(g, null);
    }
}
