// Stand-in for the host: the chat history; the open chat screen draws its lines, newest at the bottom.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public static int getWidth(double chatWidth) { return (int) Math.floor(chatWidth * 280.0 + 40.0); }

    public void addMessage(Component message) { messages.add(message); }

    /** The lines upward from 40 px above the bottom of the screen, each on a dark background. */
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font) {
        int y = graphics.guiHeight() - 40;
        for (Component message : messages.reversed()) {
            graphics.fill(0, y, getWidth(1.0) + 4, y + font.lineHeight, 0x80000000);
            graphics.text(font, message, 2, y, -1, true);
            y -= font.lineHeight;
        }
    }
}
