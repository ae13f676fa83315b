/*
 * Mixin into the renderer's group class that clears its cached render type at the start of each
 * vertex builder request whenever the layer from NameTagLayers differs from the last one seen.
 */
package dev.welvelin.mixin;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.welvelin.client.NameTagLayers;

import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.client.renderer.feature.RenderTypeFeatureRenderer$Group")
public abstract class NameTagGroupMixin {
    @Shadow
    private RenderType lastRenderType;

    /**
     * Layer seen on the previous call; it starts at 0, so the first call with a nonzero layer
     * clears the cache.
     */
    @Unique
    private int wigoLayer;

    /**
     * Runs at HEAD, before any of the target method's own code.
     */
    @Inject(method = "getVertexBuilder", at = @At("HEAD"))
    private void wigoSeparateLayer(RenderType type, CallbackInfoReturnable<VertexConsumer> cir) {
        int layer = NameTagLayers.layer();
        // Forget the cached render type when the name tag layer changes, so each layer gets its own builder
        if (layer != this.wigoLayer) {
            this.lastRenderType = null;
        }
        this.wigoLayer = layer;
    }
}
