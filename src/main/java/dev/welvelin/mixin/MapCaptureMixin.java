/*
 * Passes each map's render state and its saved map data to GuiCapture.mapPrepared once MapRenderer
 * has finished extracting that state.
 */
package dev.welvelin.mixin;

import dev.welvelin.client.GuiCapture;

import net.minecraft.client.renderer.MapRenderer;
import net.minecraft.client.renderer.state.MapRenderState;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MapRenderer.class)
public abstract class MapCaptureMixin {
    /**
     * Injected at RETURN, so the state handed on has already been filled by extractRenderState for
     * this map.
     */
    @Inject(method = "extractRenderState", at = @At("RETURN"))
    private void palette(MapId id, MapItemSavedData data, MapRenderState state, CallbackInfo ci) {
        GuiCapture.mapPrepared(state, data);
    }
}
