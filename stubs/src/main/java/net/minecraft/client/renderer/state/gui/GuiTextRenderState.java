// Stand-in for the host: a line of text drawn in the GUI.
package net.minecraft.client.renderer.state.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2f;

public class GuiTextRenderState {
    public final Font font;
    private final FormattedCharSequence text;
    public final Matrix3x2f pose;
    private final int x, y, color, backgroundColor;
    private final boolean dropShadow;
    public final ScreenRectangle scissor;

    public GuiTextRenderState(Font font, FormattedCharSequence text, Matrix3x2f pose, int x, int y, int color,
            int backgroundColor, boolean dropShadow, ScreenRectangle scissor) {
        this.font = font;
        this.text = text;
        this.pose = pose;
        this.x = x;
        this.y = y;
        this.color = color;
        this.backgroundColor = backgroundColor;
        this.dropShadow = dropShadow;
        this.scissor = scissor;
    }

    public ScreenRectangle bounds() {
        return GuiElementRenderState.bounds(x, y, x + font.width(text), y + font.lineHeight, pose, scissor);
    }
}
