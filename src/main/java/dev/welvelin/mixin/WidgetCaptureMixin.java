/*
 * Wraps each widget's render extraction so GuiCapture knows which widget is drawing. For widgets
 * that GuiCapture classes as loader or pause decorations, it also raises the shared muted counter
 * while the widget draws.
 */
package dev.welvelin.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.welvelin.client.GuiCapture;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(AbstractWidget.class)
public abstract class WidgetCaptureMixin {

    @WrapMethod(method = "extractRenderState")
    private void vanillaOnly(
        GuiGraphicsExtractor g,
        int mouseX,
        int mouseY,
        float partialTick,
        Operation<Void> original
    ) {
        var muted = GuiCapture.loaderDecoration(this) || GuiCapture.pauseDecoration(this);
        // A counter rather than a flag keeps nested muted widgets correct, because it only returns
        // to zero after the outermost one finishes.
        if (muted) GuiCapture.muted++;
        // widget returns the previously current widget. That widget is restored in finally, so
        // both nested widgets and exceptions unwind correctly.
        var previous = GuiCapture.widget((AbstractWidget) (Object) this);
        try {
            original.call(g, mouseX, mouseY, partialTick);
        } finally {
            GuiCapture.widget(previous);
            if (muted) GuiCapture.muted--;
        }
    }

}
