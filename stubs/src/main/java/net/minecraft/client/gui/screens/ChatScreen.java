// Stand-in for the host: the chat input line at the bottom of the window, under the history; Enter closes it.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    protected EditBox input;
    private final String initial;

    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        String draft = input == null ? initial : input.getValue();
        input = new EditBox(font, 4, height - 12, width - 4, 12, Component.translatable("chat.editBox"));
        input.setMaxLength(256);
        input.setBordered(false);
        input.setValue(draft);
        addWidget(input);
        setFocused(input);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Enter only closes the screen in this stub, unlike Minecraft, which also sends the typed
        // message or command before closing.
        if (event.key() != 257 && event.key() != 335) return super.keyPressed(event);
        minecraft.gui.setScreen(null);
        return true;
    }

    @Override public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        minecraft.gui.getChat().extractRenderState(graphics, font);
        graphics.fill(2, height - 14, width - 2, height - 2, 0x80000000);
        input.extractRenderState(graphics, mouseX, mouseY, partialTick);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override public boolean isPauseScreen() { return false; }
}
