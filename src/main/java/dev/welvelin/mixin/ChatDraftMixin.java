/*
 * Changes how the chat screen draws. While GuiCapture.active() is true, drawing the whole screen
 * is replaced by passing the input box's text to GuiCapture.chat. Otherwise the screen draws
 * normally, except that its call to draw the chat history runs under a vertical translation taken
 * from ChatPreview.historyOffset for this screen.
 */
package dev.welvelin.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.welvelin.client.ChatPreview;
import dev.welvelin.client.GuiCapture;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(ChatScreen.class)
public abstract class ChatDraftMixin {
    @Shadow protected EditBox input;

    // Observers get the draft as a small bubble instead of the chat screen itself.
    @WrapMethod(method = "extractRenderState")
    private void wigoDraft(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, Operation<Void> original) {
        // Because the original is not called while capturing, the history wrapper below does not
        // run then either.
        if (GuiCapture.active()) GuiCapture.chat(input.getValue());
        else original.call(graphics, mouseX, mouseY, partialTick);
    }

    // The history moves up out of the way of the nearby drafts previewed above the input.
    @WrapOperation(method = "extractRenderState", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/components/ChatComponent;extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Lnet/minecraft/client/gui/Font;)V"))
    private void wigoHistory(ChatComponent chat, GuiGraphicsExtractor graphics, Font font, Operation<Void> original) {
        graphics.pose().pushMatrix();
        graphics.pose().translate(0, -ChatPreview.historyOffset((ChatScreen) (Object) this));
        // popMatrix is in a finally block, so a history draw that throws cannot leave the
        // translation on the pose stack for the rest of the screen.
        try {
            original.call(chat, graphics, font);
        } finally {
            graphics.pose().popMatrix();
        }
    }
}
