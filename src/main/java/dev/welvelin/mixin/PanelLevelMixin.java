/*
 * Hooks PanelRenderer into each LevelRenderer frame: prepare when renderLevel starts, submit after
 * the game's entities are submitted, renderClassicTransparency after the translucent pass, and
 * finishClassicFrame when renderLevel ends. The middle two run only when the game calls
 * submitEntities and renderTranslucent.
 */
package dev.welvelin.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.commands.RenderPass;

import dev.welvelin.client.PanelRenderer;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class PanelLevelMixin {
    @Inject(method = "renderLevel", at = @At("HEAD"))
    private void prepare(CallbackInfo ci) {
        PanelRenderer.prepare();
    }

    @Inject(method = "submitEntities", at = @At("TAIL"))
    private void submit(PoseStack pose, LevelRenderState state, SubmitNodeCollector collector, CallbackInfo ci) {
        PanelRenderer.submit(pose, state, collector);
    }

    @Inject(method = "renderTranslucent", at = @At("TAIL"))
    private void translucent(RenderPass pass, CallbackInfo ci) {
        PanelRenderer.renderClassicTransparency(pass);
    }

    /**
     * A TAIL injection sits only before the last return, so an exception or an early return in
     * renderLevel skips finishClassicFrame.
     */
    @Inject(method = "renderLevel", at = @At("TAIL"))
    private void finish(CallbackInfo ci) {
        PanelRenderer.finishClassicFrame();
    }
}
