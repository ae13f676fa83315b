/*
 * Runs AbstractContainerScreen.extractCarriedItem, the drawing of the cursor-held item, with
 * GuiCapture.muted raised for the length of the call.
 */
package dev.welvelin.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.welvelin.client.GuiCapture;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(AbstractContainerScreen.class)
public abstract class CarriedCaptureMixin {
    @WrapMethod(method = "extractCarriedItem")
    private void carried(GuiGraphicsExtractor g, int x, int y, Operation<Void> original) {
        // A counter, so nested mutes stack; finally lowers it even if the original throws.
        GuiCapture.muted++; try { original.call(g, x, y); } finally { GuiCapture.muted--; }
    }
}
