/*
 * Exposes GuiGraphicsExtractor's guiRenderState field through wigoPreviewState, for code holding a
 * graphics object cast to this interface.
 */
package dev.welvelin.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GuiGraphicsExtractor.class)
public interface PreviewGraphicsAccessor {
    @Accessor("guiRenderState")
    GuiRenderState wigoPreviewState();
}
