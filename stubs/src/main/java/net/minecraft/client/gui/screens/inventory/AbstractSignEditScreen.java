// Stand-in for the host: edits a sign's four lines; typing goes to the current line, Enter/Down moves on.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public abstract class AbstractSignEditScreen extends Screen {
    protected final String[] messages = {"", "", "", ""};
    private int line;

    protected AbstractSignEditScreen(Component title) { super(title); }

    @Override
    protected void init() {
        // Done only closes in this stub, unlike Minecraft, where closing the sign screen also
        // sends the four lines to the server.
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose()).bounds(width / 2 - 100, height / 4 + 144, 200, 20).build());
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (font.width(messages[line] + event.codepointAsString()) > 90) return false;
        messages[line] += event.codepointAsString();
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        switch (event.key()) {
            case 265 -> line = (line + 3) % 4;
            case 264, 257, 335 -> line = (line + 1) % 4;
            case 259 -> messages[line] = messages[line].isEmpty() ? "" : messages[line].substring(0, messages[line].length() - 1);
            default -> { return super.keyPressed(event); }
        }
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 40, -1);
        for (int i = 0; i < 4; i++)
            graphics.centeredText(font, i == line ? "> " + messages[i] + " <" : messages[i], width / 2, 90 + i * 10, 0xFF000000);
    }
}
