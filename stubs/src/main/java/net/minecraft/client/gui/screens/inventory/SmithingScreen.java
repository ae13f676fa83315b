// Stand-in for the host: the smithing table screen with its armor stand preview of the result.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.entity.state.ArmorStandRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.SmithingMenu;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class SmithingScreen extends AbstractContainerScreen<SmithingMenu> {
    private static final Identifier SMITHING_LOCATION = Identifier.withDefaultNamespace("textures/gui/container/smithing.png");
    private final ArmorStandRenderState armorStandPreview = new ArmorStandRenderState();

    public SmithingScreen(SmithingMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        titleLabelX = 44;
        titleLabelY = 15;
    }

    @Override
    protected void extractBg(GuiGraphicsExtractor graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, SMITHING_LOCATION, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
        // The preview state is never filled from the result slot, so the stand shows no equipment,
        // unlike the game's screen.
        graphics.entity(armorStandPreview, 25, new Vector3f(0, 1, 0), new Quaternionf().rotationXYZ(0.43633232F, 0, (float) Math.PI), null,
                leftPos + 121, topPos + 20, leftPos + 161, topPos + 80);
    }
}
