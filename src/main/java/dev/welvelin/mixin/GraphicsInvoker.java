/*
 * Lets code cast a GuiGraphicsExtractor to this interface and call its innerBlit through wigoBlit,
 * with the same argument order of x0, x1, y0, y1.
 */
package dev.welvelin.mixin;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(GuiGraphicsExtractor.class)
public interface GraphicsInvoker {
    @Invoker("innerBlit")
    void wigoBlit(RenderPipeline pipeline, Identifier atlas,
                  int x0, int x1, int y0, int y1, float u0, float u1, float v0, float v1, int color);
}
