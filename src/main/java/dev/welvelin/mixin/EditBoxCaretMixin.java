/*
 * When GUI capture is active and WigoClient is in compact mode, the edit box's own cursor drawing
 * is muted and the caret is sent to GuiCapture instead. wigoCaret wraps the whole render and sets
 * wigoCaptureCaret while it runs; the two WrapOperation handlers read that flag to raise
 * GuiCapture.muted around the vanilla insert and append cursor calls. After the original render,
 * the caret's pixel position and style are rebuilt from the shadowed text fields and passed on
 * with a blink epoch on the server clock.
 */
package dev.welvelin.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.welvelin.client.GuiCapture;
import dev.welvelin.client.WigoClient;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(EditBox.class)
public abstract class EditBoxCaretMixin {
    @Shadow @Final private Font font;
    @Shadow private String value;
    @Shadow private int displayPos;
    @Shadow private int cursorPos;
    @Shadow private int textX;
    @Shadow private int textY;
    @Shadow private int textColor;
    @Shadow private int textColorUneditable;
    @Shadow private int maxLength;
    @Shadow private boolean isEditable;
    @Shadow private boolean textShadow;
    @Unique private boolean wigoCaptureCaret;
    @Shadow private long focusedTime;
    @Shadow private FormattedCharSequence applyFormat(String value, int displayPos) { throw new AssertionError(); }

    /**
     * Last focusedTime seen; Long.MIN_VALUE makes the first captured frame compute wigoEpoch.
     */
    @Unique private long wigoFocus = Long.MIN_VALUE;
    @Unique private long wigoEpoch;

    @WrapMethod(method = "extractWidgetRenderState")
    private void wigoCaret(
            GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, Operation<Void> original) {
        // Saving and restoring the outer value keeps the flag correct if this render re-enters on
        // the same box.
        boolean outer = wigoCaptureCaret;
        wigoCaptureCaret = GuiCapture.active() && WigoClient.compactMode();
        try {
            original.call(graphics, mouseX, mouseY, partialTick);
            EditBox box = (EditBox) (Object) this;
            // Capture state is checked again after the original render; hidden or unfocused boxes
            // report no caret.
            if (!wigoCaptureCaret || !GuiCapture.active() || !box.isVisible() || !box.isFocused()) return;
            // The visible text is the part starting at displayPos that fits in the inner width.
            String visible = font.plainSubstrByWidth(value.substring(displayPos), box.getInnerWidth());
            // Cursor index within the visible text; value "hello world", displayPos 6, cursorPos 8
            // gives 2.
            int cursor = cursorPos - displayPos;
            if (cursor < 0 || cursor > visible.length()) return; // Cursor lies outside the visible text.

            int x = textX;
            // Adds the width of the formatted text before the cursor plus one pixel; empty visible
            // text leaves x at textX.
            if (!visible.isEmpty()) x += font.width(applyFormat(visible.substring(0, cursor), displayPos)) + 1;
            // The insert-style cursor sits one pixel further left.
            boolean block = cursorPos < value.length() || value.length() >= maxLength;
            // Block style is chosen when the cursor is inside the text or the text has reached
            // maxLength; only an end cursor in text that is not full keeps x.
            if (block) x--;
            // focusedTime changes only on a new focus, so the epoch is computed once per focus and
            // not on every frame.
            if (wigoFocus != focusedTime) {
                wigoFocus = focusedTime;
                // Moves the focus moment onto the server clock: serverTime minus the local millis
                // since focus, e.g. 10000 and 300 ms ago give 9700.
                wigoEpoch = WigoClient.serverTime() - (Util.getMillis() - focusedTime);
            }
            GuiCapture.caret(graphics, x, textY, isEditable ? textColor : textColorUneditable,
                    block, textShadow, wigoEpoch);
        } finally {
            // Restored in finally so an exception in the render cannot leave capture turned on.
            wigoCaptureCaret = outer;
        }
    }

    @WrapOperation(method = "extractWidgetRenderState", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/components/TextCursorUtils;extractInsertCursor(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIII)V"))
    private void wigoInsert(GuiGraphicsExtractor graphics, int x, int y, int color, int standingHeight,
                            Operation<Void> original) {
        // Mutes the vanilla insert cursor only while this render captures the caret; otherwise it
        // draws as usual.
        if (wigoCaptureCaret) GuiCapture.muted++;
        try { original.call(graphics, x, y, color, standingHeight); } finally {
            if (wigoCaptureCaret) GuiCapture.muted--;
        }
    }

    @WrapOperation(method = "extractWidgetRenderState", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/components/TextCursorUtils;extractAppendCursor(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Lnet/minecraft/client/gui/Font;IIIZ)V"))
    private void wigoAppend(GuiGraphicsExtractor graphics, Font font, int x, int y, int color, boolean shadow,
                            Operation<Void> original) {
        // Append-cursor counterpart of wigoInsert, with the same paired increment and decrement.
        if (wigoCaptureCaret) GuiCapture.muted++;
        try { original.call(graphics, font, x, y, color, shadow); } finally {
            if (wigoCaptureCaret) GuiCapture.muted--;
        }
    }
}
