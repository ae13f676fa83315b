// Stand-in for the host: the creative inventory, a 9x5 item grid over the hotbar.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    private static final Identifier TAB_ITEMS = Identifier.withDefaultNamespace("textures/gui/container/creative_inventory/tab_items.png");

    public CreativeModeInventoryScreen(Player player) {
        super(new ItemPickerMenu(player), player.getInventory(), Component.translatable("itemGroup.search"));
        imageWidth = 195;
        imageHeight = 136;
    }

    @Override
    protected void extractBg(GuiGraphicsExtractor graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, TAB_ITEMS, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, 8, 6, 0xFF404040, false);
    }

    public static class ItemPickerMenu extends AbstractContainerMenu {
        public ItemPickerMenu(Player player) {
            super(null, 0);
            // These 45 slots stay empty, with no tabs, scrolling or search, while the game's
            // creative screen fills them from the selected tab.
            var items = new SimpleContainer(45);
            for (int i = 0; i < 45; i++) addSlot(new Slot(items, i, 9 + i % 9 * 18, 18 + i / 9 * 18));
            for (int i = 0; i < 9; i++) addSlot(new Slot(player.getInventory(), i, 9 + i * 18, 112));
        }
    }
}
