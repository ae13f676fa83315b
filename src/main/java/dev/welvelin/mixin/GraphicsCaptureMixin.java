/*
 * Hooks the GUI drawing class so each text, item, texture, sprite, map and scissor call is passed
 * to GuiCapture.record or GuiCapture's state methods before the game draws it. The guiWidth and
 * guiHeight results can be overridden by GuiViewport, and centered-text calls publish their centre
 * x to GuiCapture for the duration of the call. Tooltips are scaled down and clamped to fit inside
 * GuiCapture's tooltip canvas when one exists. Counters on GuiCapture (imageDepth, muted) are
 * raised around the wrapped game calls and lowered in finally blocks, so they stay balanced even
 * when a call throws.
 */
package dev.welvelin.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.welvelin.client.GuiCapture;
import dev.welvelin.client.GuiViewport;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.client.renderer.state.MapRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Matrix3x2f;
import org.joml.Vector2i;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GuiGraphicsExtractor.class)
public abstract class GraphicsCaptureMixin {
    /**
     * True only while a fitted tooltip is being drawn, so a tooltip call reached again during that
     * draw is passed straight through instead of being fitted a second time.
     */
    @Unique
    private boolean wigoFittingTooltip;

    /**
     * A GuiViewport width of 0 means no override, and the game's own value is returned; any other
     * value replaces it. guiHeight below follows the same rule.
     */
    @Inject(method = "guiWidth", at = @At("HEAD"), cancellable = true)
    private void virtualWidth(CallbackInfoReturnable<Integer> result) {
        if (GuiViewport.width() != 0) result.setReturnValue(GuiViewport.width());
    }

    @Inject(method = "guiHeight", at = @At("HEAD"), cancellable = true)
    private void virtualHeight(CallbackInfoReturnable<Integer> result) {
        if (GuiViewport.height() != 0) result.setReturnValue(GuiViewport.height());
    }

    /**
     * Both tooltip overloads go through wigoFitTooltip, which may swap in a different positioner
     * before the original method runs. The overload that also takes an ItemStack uses require = 0,
     * so the mixin still applies when that target is absent.
     */
    @WrapMethod(method = "tooltip(Lnet/minecraft/client/gui/Font;Ljava/util/List;IILnet/minecraft/client/gui/screens/inventory/tooltip/ClientTooltipPositioner;Lnet/minecraft/resources/Identifier;Z)V")
    private void tooltip(Font font, List<ClientTooltipComponent> components, int x, int y,
                         ClientTooltipPositioner positioner, Identifier style, boolean firstLineGap,
                         Operation<Void> original) {
        wigoFitTooltip(font, components, x, y, positioner, firstLineGap,
                adjusted -> original.call(font, components, x, y, adjusted, style, firstLineGap));
    }

    @WrapMethod(method = "tooltip(Lnet/minecraft/client/gui/Font;Ljava/util/List;IILnet/minecraft/client/gui/screens/inventory/tooltip/ClientTooltipPositioner;Lnet/minecraft/resources/Identifier;ZLnet/minecraft/world/item/ItemStack;)V", require = 0)
    private void itemTooltip(Font font, List<ClientTooltipComponent> components, int x, int y,
                             ClientTooltipPositioner positioner, Identifier style, boolean firstLineGap,
                             ItemStack stack, Operation<Void> original) {
        wigoFitTooltip(font, components, x, y, positioner, firstLineGap,
                adjusted -> original.call(font, components, x, y, adjusted, style, firstLineGap, stack));
    }

    /**
     * GuiCapture.centered returns the value it replaces, and the finally block puts that value
     * back, so nested centered calls and thrown exceptions both leave the earlier centre in place.
     * The two overloads below do the same for String and FormattedCharSequence text.
     */
    @WrapMethod(method = "centeredText(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;III)V")
    private void centeredComponent(Font font, Component text, int x, int y, int color, Operation<Void> original) {
        Float previous = GuiCapture.centered((float) x);
        try {
            original.call(font, text, x, y, color);
        } finally {
            GuiCapture.centered(previous);
        }
    }

    @WrapMethod(method = "centeredText(Lnet/minecraft/client/gui/Font;Ljava/lang/String;III)V")
    private void centeredString(Font font, String text, int x, int y, int color, Operation<Void> original) {
        Float previous = GuiCapture.centered((float) x);
        try {
            original.call(font, text, x, y, color);
        } finally {
            GuiCapture.centered(previous);
        }
    }

    @WrapMethod(method = "centeredText(Lnet/minecraft/client/gui/Font;Lnet/minecraft/util/FormattedCharSequence;III)V")
    private void centeredSequence(Font font, FormattedCharSequence text, int x, int y, int color, Operation<Void> original) {
        Float previous = GuiCapture.centered((float) x);
        try {
            original.call(font, text, x, y, color);
        } finally {
            GuiCapture.centered(previous);
        }
    }

    /**
     * The GuiCapture.overlay() scope is opened before fitting and closed by try-with-resources
     * once the tooltip has been drawn or has thrown.
     */
    @Unique
    private void wigoFitTooltip(Font font, List<ClientTooltipComponent> components, int x, int y,
                                ClientTooltipPositioner positioner, boolean firstLineGap, Consumer<ClientTooltipPositioner> draw) {
        try (var ignored = GuiCapture.overlay()) {
            wigoFitTooltipContents(font, components, x, y, positioner, firstLineGap, draw);
        }
    }

    @Unique
    private void wigoFitTooltipContents(Font font, List<ClientTooltipComponent> components, int x, int y,
                                        ClientTooltipPositioner positioner, boolean firstLineGap, Consumer<ClientTooltipPositioner> draw) {
        var canvas = GuiCapture.tooltipCanvas();
        // With no canvas, no components, or a fit already running, the tooltip is drawn with the
        // caller's own positioner and untouched pose.
        if (canvas == null || components.isEmpty() || wigoFittingTooltip) {
            draw.accept(positioner);
            return;
        }

        // The canvas is mapped through the inverse of the current pose, so the bounds and
        // positions below are in the same local units the tooltip is drawn in.
        var graphics = (GuiGraphicsExtractor) (Object) this;
        var local = canvas.transformAxisAligned(new Matrix3x2f(graphics.pose()).invert());
        int width = 0;
        // Height starts at -2 unless a first-line gap is requested and there is more than one
        // component. For example, two 10-high lines give 20 with the gap and 18 without it.
        int height = firstLineGap && components.size() != 1 ? 0 : -2;
        for (ClientTooltipComponent component : components) {
            width = Math.max(width, component.getWidth(font));
            height += component.getHeight(font);
        }
        float border = 12f;
        // The scale fits the content plus a 12-unit border on each side into the canvas less 1
        // unit of margin per side, and it is never above 1. For example, a canvas 102 wide and a
        // tooltip 176 wide give 100 / 200 = 0.5.
        float scale = Math.min(1f, Math.min((local.width() - 2f) / (width + 2f * border),
                (local.height() - 2f) / (height + 2f * border)));
        // The positioner is given the scaled size, so its preferred spot matches what will
        // actually be drawn.
        var desired = positioner.positionTooltip(graphics.guiWidth(), graphics.guiHeight(), x, y,
                Math.round(width * scale), Math.round(height * scale));
        float minX = local.left() + 1 + border * scale;
        float minY = local.top() + 1 + border * scale;
        // The preferred spot is clamped so the scaled border stays inside the canvas. Math.max
        // keeps the upper bound from dropping below the lower one when the tooltip is too large.
        // With left 0, right 102, scale 0.5 and width 176: minX = 1 + 6 = 7, and the upper bound
        // is 102 - 1 - 188 * 0.5 = 7, so left becomes 7.
        float left = Math.clamp(desired.x(), minX, Math.max(minX, local.right() - 1 - (width + border) * scale));
        float top = Math.clamp(desired.y(), minY, Math.max(minY, local.bottom() - 1 - (height + border) * scale));

        // Fitting is done by translating and scaling the pose. The pose is popped and the flag
        // reset in finally, so a failed draw leaves neither behind.
        graphics.pose().pushMatrix();
        graphics.pose().translate(left, top).scale(scale, scale);
        wigoFittingTooltip = true;
        try {
            // The positioner passed in always returns the origin, so the original call draws at
            // the translated, scaled position worked out above.
            draw.accept((sw, sh, mx, my, w, h) -> new Vector2i(0, 0));
        } finally {
            wigoFittingTooltip = false;
            graphics.pose().popMatrix();
        }
    }

    /**
     * Runs at HEAD, before the item is drawn, and hands GuiCapture.record a lambda that calls
     * GuiCapture.item with this graphics object and the call's arguments.
     */
    @Inject(method = "item(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/level/Level;Lnet/minecraft/world/item/ItemStack;III)V", at = @At("HEAD"))
    private void item(LivingEntity entity, Level level, ItemStack stack, int x, int y, int seed, CallbackInfo ci) {
        GuiCapture.record(() -> GuiCapture.item((GuiGraphicsExtractor) (Object) this, stack, x, y, seed));
    }

    @WrapMethod(method = "innerBlit(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;"
            + "Lnet/minecraft/resources/Identifier;IIIIFFFFI)V")
    private void texture(RenderPipeline pipeline, Identifier id, int x0, int x1, int y0, int y1,
                         float u0, float u1, float v0, float v1, int color, Operation<Void> original) {
        // The target takes x0, x1, y0, y1, while GuiCapture.texture receives them in the order x0,
        // y0, x1, y1.
        GuiCapture.record(() -> GuiCapture.texture((GuiGraphicsExtractor) (Object) this,
                id, x0, y0, x1, y1, u0, u1, v0, v1, color));
        // imageDepth stays raised for the whole original call and is lowered in finally, so the
        // count stays balanced when the call throws. Each sprite and atlas wrapper below follows
        // the same pattern.
        GuiCapture.imageDepth++;
        try {
            original.call(pipeline, id, x0, x1, y0, y1, u0, u1, v0, v1, color);
        } finally {
            GuiCapture.imageDepth--;
        }
    }

    @WrapMethod(method = "blitSprite(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;"
            + "Lnet/minecraft/resources/Identifier;IIIII)V")
    private void sprite(RenderPipeline pipeline, Identifier id, int x, int y, int w, int h, int color, Operation<Void> original) {
        // The uncropped overload passes zeros for the sheet size and the u/v offset, so
        // GuiCapture.sprite gets one argument shape for both overloads.
        GuiCapture.record(() -> GuiCapture.sprite((GuiGraphicsExtractor) (Object) this, id, 0, 0, 0, 0, x, y, w, h, color));
        GuiCapture.imageDepth++;
        try {
            original.call(pipeline, id, x, y, w, h, color);
        } finally {
            GuiCapture.imageDepth--;
        }
    }

    @WrapMethod(method = "blitSprite(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;"
            + "Lnet/minecraft/resources/Identifier;IIIIIIIII)V")
    private void croppedSprite(RenderPipeline pipeline, Identifier id, int sw, int sh, int u, int v, int x, int y, int w, int h, int color, Operation<Void> original) {
        GuiCapture.record(() -> GuiCapture.sprite((GuiGraphicsExtractor) (Object) this, id, sw, sh, u, v, x, y, w, h, color));
        GuiCapture.imageDepth++;
        try {
            original.call(pipeline, id, sw, sh, u, v, x, y, w, h, color);
        } finally {
            GuiCapture.imageDepth--;
        }
    }

    @WrapMethod(method = "blitSprite(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;"
            + "Lnet/minecraft/client/renderer/texture/TextureAtlasSprite;IIIII)V")
    private void atlas(RenderPipeline pipeline, TextureAtlasSprite sprite, int x, int y, int w, int h, int color, Operation<Void> original) {
        // Atlas-sprite overloads use GuiCapture.atlas, again with zeros for the missing crop
        // values in the uncropped form.
        GuiCapture.record(() -> GuiCapture.atlas((GuiGraphicsExtractor) (Object) this, sprite, 0, 0, 0, 0, x, y, w, h, color));
        GuiCapture.imageDepth++;
        try {
            original.call(pipeline, sprite, x, y, w, h, color);
        } finally {
            GuiCapture.imageDepth--;
        }
    }

    @WrapMethod(method = "blitSprite(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;"
            + "Lnet/minecraft/client/renderer/texture/TextureAtlasSprite;IIIIIIIII)V")
    private void croppedAtlas(RenderPipeline pipeline, TextureAtlasSprite sprite, int sw, int sh, int u, int v, int x, int y, int w, int h, int color, Operation<Void> original) {
        GuiCapture.record(() -> GuiCapture.atlas((GuiGraphicsExtractor) (Object) this, sprite, sw, sh, u, v, x, y, w, h, color));
        GuiCapture.imageDepth++;
        try {
            original.call(pipeline, sprite, sw, sh, u, v, x, y, w, h, color);
        } finally {
            GuiCapture.imageDepth--;
        }
    }

    @WrapMethod(method = "map")
    private void map(MapRenderState state, Operation<Void> original) {
        // The map is recorded as a whole, and muted is raised while the original draws it, then
        // lowered again in finally.
        GuiCapture.record(() -> GuiCapture.map((GuiGraphicsExtractor) (Object) this, state));
        GuiCapture.muted++;
        try {
            original.call(state);
        } finally {
            GuiCapture.muted--;
        }
    }

    @Inject(method = "getSprite", at = @At("RETURN"))
    private void resolved(SpriteId id, CallbackInfoReturnable<TextureAtlasSprite> cir) {
        // Injected at RETURN, so the sprite passed to GuiCapture.resolvedSprite is the one
        // getSprite actually produced.
        GuiCapture.resolvedSprite(cir.getReturnValue());
    }

    @Inject(method = "enableScissor", at = @At("HEAD"))
    private void scissor(int x0, int y0, int x1, int y1, CallbackInfo ci) {
        // Runs at HEAD, so GuiCapture receives the rectangle before the game applies it.
        // disableScissor below reports its matching pop in the same way.
        GuiCapture.scissor((GuiGraphicsExtractor) (Object) this, x0, y0, x1, y1);
    }

    @Inject(method = "disableScissor", at = @At("HEAD"))
    private void unscissor(CallbackInfo ci) {
        GuiCapture.unscissor();
    }
}
