// Stand-in for the host: a slider over 0..1 moved by clicking, dragging or the arrow keys.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public abstract class AbstractSliderButton extends AbstractWidget {
    private static final Identifier SLIDER = Identifier.withDefaultNamespace("widget/slider");
    private static final Identifier HANDLE = Identifier.withDefaultNamespace("widget/slider_handle");
    private static final Identifier HANDLE_HIGHLIGHTED = Identifier.withDefaultNamespace("widget/slider_handle_highlighted");
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();
    protected abstract void applyValue();

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SLIDER, getX(), getY(), getWidth(), getHeight());
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, isHoveredOrFocused() && active ? HANDLE_HIGHLIGHTED : HANDLE,
                getX() + (int) (value * (getWidth() - 8)), getY(), 8, getHeight());
        graphics.centeredText(Minecraft.getInstance().font, getMessage(), getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2,
                active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    @Override public void onClick(MouseButtonEvent event, boolean doubleClick) { setValueFromMouse(event.x()); }
    @Override protected void onDrag(MouseButtonEvent event, double dragX, double dragY) { setValueFromMouse(event.x()); }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The arrow keys move the value here whenever the slider gets them, whereas the game's
        // slider first needs Enter or Space to switch it into value-changing mode.
        if (!event.isLeft() && !event.isRight()) return false;
        setValue(value + (event.isLeft() ? -1.0 : 1.0) / (getWidth() - 8));
        return true;
    }

    private void setValueFromMouse(double mouseX) { setValue((mouseX - (getX() + 4)) / (getWidth() - 8)); }

    private void setValue(double newValue) {
        double old = value;
        value = Math.clamp(newValue, 0.0, 1.0);
        if (old != value) applyValue();
        updateMessage();
    }
}
