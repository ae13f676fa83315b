// Stand-in for the host: edits a command block's command in a text field, with Done and Cancel.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public abstract class AbstractCommandBlockEditScreen extends Screen {
    protected EditBox commandEdit;

    protected AbstractCommandBlockEditScreen() { super(Component.empty()); }

    @Override
    protected void init() {
        String command = commandEdit == null ? "" : commandEdit.getValue();
        commandEdit = addRenderableWidget(new EditBox(font, width / 2 - 150, 50, 300, 20, Component.translatable("advMode.command")));
        commandEdit.setMaxLength(32500);
        commandEdit.setValue(command);
        // Done only closes here, just like Cancel, unlike Minecraft, which also sends the edited
        // command to the server.
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose()).bounds(width / 2 - 154, height / 4 + 132, 150, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, button -> onClose()).bounds(width / 2 + 4, height / 4 + 132, 150, 20).build());
        setFocused(commandEdit);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, Component.translatable("advMode.setCommand"), width / 2, 20, -1);
        graphics.text(font, Component.translatable("advMode.command"), width / 2 - 150 + 1, 40, 0xFFA0A0A0, true);
    }
}
