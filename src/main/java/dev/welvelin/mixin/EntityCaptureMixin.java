/*
 * Wraps InventoryScreen.extractEntityInInventoryFollowsMouse so that, while it runs, GuiCapture's
 * static fields hold the entity being drawn and the mouse position it follows.
 */
package dev.welvelin.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.welvelin.client.GuiCapture;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(InventoryScreen.class)
public abstract class EntityCaptureMixin {
    @WrapMethod(method = "extractEntityInInventoryFollowsMouse")
    private static void entity(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int size, float scale,
                               float mouseX, float mouseY, LivingEntity entity, Operation<Void> original) {
        // Only inventoryEntity is put back afterwards, so a nested call sees its own entity while
        // the mouse fields keep the last values written.
        LivingEntity outer = GuiCapture.inventoryEntity;
        GuiCapture.inventoryEntity = entity;
        GuiCapture.inventoryMouseX = mouseX;
        GuiCapture.inventoryMouseY = mouseY;
        try { original.call(g, x0, y0, x1, y1, size, scale, mouseX, mouseY, entity); }
        finally { GuiCapture.inventoryEntity = outer; }
    }
}
