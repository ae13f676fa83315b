/*
 * Read-only getters for GuiTextRenderState's text, x and y position, text and background colours,
 * and drop-shadow flag, usable by casting a text state to this interface.
 */
package dev.welvelin.mixin;

import net.minecraft.client.renderer.state.gui.GuiTextRenderState;
import net.minecraft.util.FormattedCharSequence;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GuiTextRenderState.class)
public interface GuiTextAccessor {
    @Accessor("text")
    FormattedCharSequence wigoText();

    @Accessor("x")
    int wigoX();

    @Accessor("y")
    int wigoY();

    @Accessor("color")
    int wigoColor();

    @Accessor("backgroundColor")
    int wigoBackground();

    @Accessor("dropShadow")
    boolean wigoShadow();
}
