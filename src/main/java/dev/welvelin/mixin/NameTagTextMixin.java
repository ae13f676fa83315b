/*
 * Routes some text through NameTagLayers across TextFeatureRenderer's submit, prepare and render
 * stages. submit replaces the Submit with the result of NameTagLayers.mark whenever
 * PanelRenderer.nameTagsNeedDepthTest() is true. prepare brackets the game's geometry building
 * with a NameTagLayers scope chosen from the submit's content. render offers each draw to
 * NameTagLayers.defer, which can take the draw instead of letting the game issue it at once.
 */
package dev.welvelin.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.renderpearl.api.commands.RenderPass;

import dev.welvelin.client.NameTagLayers;
import dev.welvelin.client.PanelRenderer;

import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.feature.TextFeatureRenderer;
import net.minecraft.client.renderer.rendertype.PreparedRenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(TextFeatureRenderer.class)
public abstract class NameTagTextMixin {
    // A name tag submitted while it needs the depth test is marked
    @WrapMethod(method = "submit")
    private void wigoMark(TextFeatureRenderer.Submit submit, Operation<Void> original) {
        original.call(PanelRenderer.nameTagsNeedDepthTest() ? NameTagLayers.mark(submit) : submit);
    }

    // A marked text is built with the depth-tested pipeline variants
    @WrapMethod(method = "prepare")
    private void wigoLayer(TextFeatureRenderer.Submit submit, Operation<Void> original) {
        // end receives begin's result in finally, so the scope closes even when prepare throws.
        boolean previous = NameTagLayers.begin(submit.content());
        try {
            original.call(submit);
        } finally {
            NameTagLayers.end(previous);
        }
    }

    // and drawn later, in the classic transparency pass
    @WrapOperation(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/rendertype/PreparedRenderType;"
            + "drawFromBuffer(Lnet/minecraft/client/renderer/StagedVertexBuffer$ExecuteInfo;Lcom/mojang/renderpearl/api/commands/RenderPass;)V"))
    private void wigoDefer(PreparedRenderType type, StagedVertexBuffer.ExecuteInfo info, RenderPass pass, Operation<Void> original) {
        // A true result from defer skips the game's draw for this buffer; a false result lets the
        // draw happen now as usual.
        if (!NameTagLayers.defer(type, info)) original.call(type, info, pass);
    }
}
