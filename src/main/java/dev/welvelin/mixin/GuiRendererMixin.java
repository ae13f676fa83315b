/*
 * Lets callers, through OffscreenGui, point GuiRenderer at another RenderTarget with its own GUI
 * scale. wigoTarget stores both values in this instance's fields, and the two HEAD injections read
 * them. With a null target, target() and guiScale() run as in the game again, whatever scale was
 * stored.
 */
package dev.welvelin.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;

import dev.welvelin.client.OffscreenGui;

import net.minecraft.client.gui.render.GuiRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GuiRenderer.class)
public abstract class GuiRendererMixin implements OffscreenGui {
    @Unique
    private RenderTarget wigoOffscreen;

    @Unique
    private int wigoScale;

    @Override
    public void wigoTarget(RenderTarget target, int scale) {
        this.wigoOffscreen = target;
        this.wigoScale = scale;
    }

    // While an offscreen target is set, the GUI is drawn into it at its own scale
    @Inject(method = "target", at = @At("HEAD"), cancellable = true)
    private void wigoOffscreenTarget(CallbackInfoReturnable<RenderTarget> cir) {
        // Calling setReturnValue in a cancellable HEAD injection returns at once, so the body of
        // the game's own target() is skipped.
        if (this.wigoOffscreen != null) cir.setReturnValue(this.wigoOffscreen);
    }

    @Inject(method = "guiScale", at = @At("HEAD"), cancellable = true)
    private void wigoOffscreenScale(CallbackInfoReturnable<Integer> cir) {
        if (this.wigoOffscreen != null) cir.setReturnValue(this.wigoScale);
    }
}
