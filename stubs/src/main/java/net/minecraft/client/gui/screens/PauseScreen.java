// Stand-in for the host: the game menu opened with Escape; "Back to Game" closes it.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.translatable(showPauseMenu ? "menu.game" : "menu.paused"));
        this.showPauseMenu = showPauseMenu;
    }

    @Override
    protected void init() {
        addRenderableWidget(new StringWidget(0, 40, width, font.lineHeight, title, font));
        if (!showPauseMenu) return;
        int x = width / 2 - 102, y = height / 4 + 8;
        // In this stub, the Advancements, Statistics, Options, Open to LAN and Disconnect buttons
        // below do nothing, unlike Minecraft, where they open their screens or leave the world.
        button("menu.returnToGame", x, y, 204, () -> minecraft.gui.setScreen(null));
        button("gui.advancements", x, y + 24, 98, () -> {});
        button("gui.stats", x + 106, y + 24, 98, () -> {});
        button("menu.options", x, y + 48, 98, () -> {});
        button("menu.shareToLan", x + 106, y + 48, 98, () -> {});
        button("menu.disconnect", x, y + 72, 204, () -> {});
    }

    private void button(String key, int x, int y, int width, Runnable action) {
        addRenderableWidget(Button.builder(Component.translatable(key), button -> action.run()).bounds(x, y, width, 20).build());
    }
}
