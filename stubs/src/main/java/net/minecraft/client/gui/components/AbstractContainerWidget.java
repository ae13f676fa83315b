// Stand-in for the host: a widget holding child listeners, scrolled vertically by the mouse wheel.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Draws and drags no scrollbar, unlike vanilla's container widget built on AbstractScrollArea.
 */
public abstract class AbstractContainerWidget extends AbstractWidget implements ContainerEventHandler {
    private GuiEventListener focused;
    private boolean dragging;
    private double scrollAmount;

    public AbstractContainerWidget(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    protected abstract int contentHeight();

    public double scrollAmount() { return scrollAmount; }
    public int maxScrollAmount() { return Math.max(0, contentHeight() - (height - 4)); }
    public void setScrollAmount(double amount) { scrollAmount = Math.clamp(amount, 0, maxScrollAmount()); }

    @Override public GuiEventListener getFocused() { return focused; }
    @Override public boolean isDragging() { return dragging; }
    @Override public void setDragging(boolean dragging) { this.dragging = dragging; }

    @Override
    public void setFocused(GuiEventListener listener) { focused = ContainerEventHandler.moveFocus(focused, listener); }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return isMouseOver(event.x(), event.y()) && ContainerEventHandler.super.mouseClicked(event, doubleClick);
    }

    @Override public boolean mouseReleased(MouseButtonEvent event) { return ContainerEventHandler.super.mouseReleased(event); }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return ContainerEventHandler.super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!isMouseOver(mouseX, mouseY)) return false;
        if (ContainerEventHandler.super.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        // Scrolls a fixed 10 per wheel step; vanilla multiplies by the widget's scrollRate().
        setScrollAmount(scrollAmount - scrollY * 10);
        return true;
    }

}
