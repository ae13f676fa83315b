// Stand-in for the host: a jigsaw block's settings screen (only its Done and Cancel buttons).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class JigsawBlockEditScreen extends Screen {
    public JigsawBlockEditScreen() { super(Component.translatable("block.minecraft.jigsaw")); }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose()).bounds(width / 2 - 154, 210, 150, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, button -> onClose()).bounds(width / 2 + 4, 210, 150, 20).build());
    }
}
