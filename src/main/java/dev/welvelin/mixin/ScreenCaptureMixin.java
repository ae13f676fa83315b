/*
 * Wraps a screen's full render extraction so that, after the normal pass has filled the real
 * extractor, a capture can run a second pass into a scratch extractor whose pointer comes from the
 * captured layout. The steps run in a fixed order: first the normal pass, then GuiCapture.begin,
 * then the optional scratch pass bracketed by layout and end. The chat preview and observer badge
 * come last, drawn onto the real extractor, so they never land in the scratch pass.
 */
package dev.welvelin.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.welvelin.client.ChatPreview;
import dev.welvelin.client.GuiCapture;
import dev.welvelin.client.GuiLayout;
import dev.welvelin.client.GuiViewport;
import dev.welvelin.client.ObserverBadge;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Screen.class)
public abstract class ScreenCaptureMixin {

    /**
     * Wrapping the method rather than injecting into it lets the same original body run twice,
     * each time with a different extractor and pointer position.
     */
    @WrapMethod(method = "extractRenderStateWithTooltipAndSubtitles")
    private void capture(
        GuiGraphicsExtractor graphics,
        int mouseX,
        int mouseY,
        float partialTick,
        Operation<Void> original
    ) {
        original.call(graphics, mouseX, mouseY, partialTick);
        var screen = (Screen) (Object) this;
        GuiCapture.begin(screen, graphics, mouseX, mouseY);
        if (GuiCapture.active()) {
            // Render a second time into a scratch extractor, with the pointer mapped into the captured layout.
            try (
                var view = GuiLayout.open(screen, mouseX, mouseY);
                var viewport = GuiViewport.open(screen.width, screen.height)
            ) {
                GuiCapture.layout(view);
                // The mapped pointer is a two-element array that is rounded to whole pixels before
                // each use, so a mapped (12.6, 40.4) becomes (13, 40).
                var scratchPointer = view.pointer().point(mouseX, mouseY);
                var scratch = new GuiGraphicsExtractor(
                    Minecraft.getInstance(),
                    new GuiRenderState(),
                    Math.round(scratchPointer[0]),
                    Math.round(scratchPointer[1])
                );
                // Isolated pause screens render through GuiCapture's own content path instead of
                // the wrapped original.
                if (GuiCapture.isolatedPause(screen)) {
                    GuiCapture.pauseContents(
                        screen,
                        scratch,
                        Math.round(scratchPointer[0]),
                        Math.round(scratchPointer[1]),
                        partialTick
                    );
                } else {
                    original.call(
                        scratch,
                        Math.round(scratchPointer[0]),
                        Math.round(scratchPointer[1]),
                        partialTick
                    );
                }
            } catch (RuntimeException ignored) {
                GuiCapture.fail();
            } finally {
                GuiCapture.end();
            }
        }
        if ((Object) this instanceof ChatScreen chat) {
            ChatPreview.draw(graphics, chat);
        }
        ObserverBadge.draw(graphics, screen);
    }
}
