// Stand-in for the host: the player's inventory screen with the player model following the mouse.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class InventoryScreen extends AbstractRecipeBookScreen<InventoryMenu> {
    private static final Identifier INVENTORY_LOCATION = Identifier.withDefaultNamespace("textures/gui/container/inventory.png");
    private float xMouse, yMouse;

    public InventoryScreen(Player player) {
        super(player.inventoryMenu, new RecipeBookComponent<>(player.inventoryMenu), player.getInventory(), Component.translatable("container.crafting"));
        titleLabelX = 97;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        xMouse = mouseX;
        yMouse = mouseY;
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
    }

    @Override
    protected void extractBg(GuiGraphicsExtractor graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, INVENTORY_LOCATION, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
        extractEntityInInventoryFollowsMouse(graphics, leftPos + 26, topPos + 8, leftPos + 75, topPos + 78, 30, 0.0625F, xMouse, yMouse, minecraft.player);
    }

    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1, int size,
                                                            float offsetY, float mouseX, float mouseY, LivingEntity entity) {
        // mouseX is ignored, so the model only tilts with the vertical offset, whereas the game's
        // version also turns body and head toward the mouse horizontally.
        float pitch = (float) Math.atan(((y0 + y1) / 2f - mouseY) / 40f);
        Quaternionf camera = new Quaternionf().rotateX(pitch * 20 * (float) (Math.PI / 180));
        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI).mul(camera);
        var state = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity).createRenderState(entity, 1.0F);
        graphics.entity(state, size, new Vector3f(0, 1 + offsetY, 0), rotation, camera, x0, y0, x1, y1);
    }
}
