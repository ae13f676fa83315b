// Stand-in for the host: a structure block's settings screen (only its Done and Cancel buttons).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class StructureBlockEditScreen extends Screen {
    public StructureBlockEditScreen() { super(Component.translatable("block.minecraft.structure_block")); }

    @Override
    protected void init() {
        // Done only closes; the game's screen first sends the block's settings.
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose()).bounds(width / 2 - 154, 210, 150, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, button -> onClose()).bounds(width / 2 + 4, 210, 150, 20).build());
    }
}
