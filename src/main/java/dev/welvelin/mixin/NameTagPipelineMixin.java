/*
 * Every PreparedRenderType returned by RenderType.prepare is passed through NameTagLayers.prepare,
 * and that method's result becomes the value callers receive.
 */
package dev.welvelin.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.welvelin.client.NameTagLayers;

import net.minecraft.client.renderer.rendertype.PreparedRenderType;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(RenderType.class)
public abstract class NameTagPipelineMixin {
    @ModifyReturnValue(method = "prepare", at = @At("RETURN"))
    private PreparedRenderType wigoNamePipeline(PreparedRenderType type) {
        return NameTagLayers.prepare(type);
    }
}
