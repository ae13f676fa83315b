/*
 * Reports GUI render state as it is submitted: text, coloured rectangles and picture-in-picture
 * states each go to GuiCapture.record as a lambda, and each stratum change goes straight to
 * GuiCapture.layer.
 */
package dev.welvelin.mixin;

import dev.welvelin.client.GuiCapture;

import net.minecraft.client.renderer.state.gui.ColoredRectangleRenderState;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.GuiTextRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GuiRenderState.class)
public abstract class SceneStateMixin {
    @Inject(method = "addText", at = @At("HEAD"))
    private void text(GuiTextRenderState state, CallbackInfo ci) {
        GuiCapture.record(() -> GuiCapture.text(state));
    }

    @Inject(method = "addGuiElement", at = @At("HEAD"))
    private void rectangle(GuiElementRenderState state, CallbackInfo ci) {
        // Only coloured rectangles are recorded; any other GUI element state is ignored here.
        if (state instanceof ColoredRectangleRenderState r) {
            GuiCapture.record(() -> GuiCapture.rectangle(r));
        }
    }

    @Inject(method = "addPicturesInPictureState", at = @At("HEAD"))
    private void pip(PictureInPictureRenderState state, CallbackInfo ci) {
        GuiCapture.record(() -> GuiCapture.pip(state));
    }

    @Inject(method = "nextStratum", at = @At("HEAD"))
    private void layer(CallbackInfo ci) {
        GuiCapture.layer();
    }
}
