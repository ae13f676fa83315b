// Stand-in for the host: the in-game GUI, which holds the open screen and the chat.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();
    private Screen screen;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    public Screen screen() { return screen; }
    public ChatComponent getChat() { return chat; }

    /** Closes the open screen and opens the given one (or none), sized to the window's GUI scale. */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next == null) return;
        next.added();
        next.init(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
    }
}
