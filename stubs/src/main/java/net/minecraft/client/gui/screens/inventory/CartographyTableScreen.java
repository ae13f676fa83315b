// Stand-in for the host: the cartography table screen, showing the map of the first slot in its middle.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.MapRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CartographyTableMenu;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class CartographyTableScreen extends AbstractContainerScreen<CartographyTableMenu> {
    private static final Identifier BG_LOCATION = Identifier.withDefaultNamespace("textures/gui/container/cartography_table.png");
    private final MapRenderState mapRenderState = new MapRenderState();

    public CartographyTableScreen(CartographyTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        titleLabelY -= 2;
    }

    @Override
    protected void extractBg(GuiGraphicsExtractor graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, BG_LOCATION, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
        MapId id = menu.getSlot(0).getItem().get(DataComponents.MAP_ID);
        MapItemSavedData data = id == null ? null : minecraft.level.getMapData(id);
        // The game's screen also previews what the second slot does to the map (zoom, copy, lock);
        // this stub draws only the first slot's map unchanged.
        if (data == null) return;
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos + 67, topPos + 13);
        graphics.pose().scale(66 / 128F, 66 / 128F);
        minecraft.getMapRenderer().extractRenderState(id, data, mapRenderState);
        graphics.map(mapRenderState);
        graphics.pose().popMatrix();
    }
}
