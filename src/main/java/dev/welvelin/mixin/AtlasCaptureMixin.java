/*
 * Reports each sprite returned by AtlasManager.get to GuiCapture.resolvedSprite, so capture code
 * sees every sprite lookup.
 */
package dev.welvelin.mixin;

import dev.welvelin.client.GuiCapture;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.AtlasManager;
import net.minecraft.client.resources.model.sprite.SpriteId;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AtlasManager.class)
public abstract class AtlasCaptureMixin {
    @Inject(method = "get", at = @At("RETURN"))
    private void localSprite(SpriteId id, CallbackInfoReturnable<TextureAtlasSprite> result) {
        // Injected at RETURN, so the value passed on is the sprite the original method returned.
        GuiCapture.resolvedSprite(result.getReturnValue());
    }
}
