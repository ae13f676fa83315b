/*
 * Appends a SettingsPreviewRenderer to the picture-in-picture renderers that GameRenderer's
 * constructor hands to its GuiRenderer, so each GameRenderer that is built gets its own preview
 * renderer.
 */
package dev.welvelin.mixin;

import dev.welvelin.client.SettingsPreviewRenderer;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {
    // The game's GUI renderer also draws the settings preview
    @ModifyArg(method = "<init>", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/render/GuiRenderer;<init>"
            + "(Lnet/minecraft/client/renderer/state/gui/GuiRenderState;Lnet/minecraft/client/renderer/feature/FeatureRenderDispatcher;Ljava/util/List;)V"))
    private List<PictureInPictureRenderer<?>> wigoPreview(List<PictureInPictureRenderer<?>> renderers) {
        // toList returns an unmodifiable list with the game's renderers first, in their order, and
        // the preview renderer last; the incoming list is not changed.
        return Stream.concat(renderers.stream(), Stream.of(new SettingsPreviewRenderer())).toList();
    }
}
