package dev.welvelin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;

/** Renders a stack's tooltip directly inside a temporary viewport of the given size. */
public final class MenuTooltip {
    /**
     * The deferred tooltip is drawn before the viewport closes, so it is laid out and rendered
     * within the given width and height.
     */
    public static void draw(GuiGraphicsExtractor graphics, ItemStack stack, int mouseX, int mouseY, int width, int height) {
        try (GuiViewport viewport = GuiViewport.open(width, height)) {
            graphics.setTooltipForNextFrame(Minecraft.getInstance().font, stack, mouseX, mouseY);
            graphics.extractDeferredElements(mouseX, mouseY, 0f);
        }
    }
}
