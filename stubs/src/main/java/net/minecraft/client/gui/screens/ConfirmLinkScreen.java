// Stand-in for the host: asks before opening a web link; an opened link is recorded in OPENED, not opened.
package net.minecraft.client.gui.screens;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends Screen {
    public static final List<URI> OPENED = new ArrayList<>();
    private final Screen lastScreen;
    private final URI uri;

    public ConfirmLinkScreen(Screen lastScreen, URI uri) {
        super(Component.translatable("chat.link.confirmTrusted"));
        this.lastScreen = lastScreen;
        this.uri = uri;
    }

    public static void confirmLinkNow(Screen lastScreen, URI uri) {
        Minecraft.getInstance().gui.setScreen(new ConfirmLinkScreen(lastScreen, uri));
    }

    @Override
    protected void init() {
        // Only Open and Cancel are offered, while Minecraft's link screen also has a button that
        // copies the link to the clipboard.
        addRenderableWidget(Button.builder(Component.translatable("chat.link.open"), button -> {
            OPENED.add(uri);
            onClose();
        }).bounds(width / 2 - 155, height / 6 + 96, 150, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, button -> onClose())
                .bounds(width / 2 + 5, height / 6 + 96, 150, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 70, -1);
        graphics.centeredText(font, uri.toString(), width / 2, 90, -1);
    }

    @Override public void onClose() { minecraft.gui.setScreen(lastScreen); }
}
