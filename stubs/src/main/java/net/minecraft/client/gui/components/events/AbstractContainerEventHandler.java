// Stand-in for the host: the focused child and drag flag of a container of listeners.
package net.minecraft.client.gui.components.events;

public abstract class AbstractContainerEventHandler implements ContainerEventHandler {
    private GuiEventListener focused;
    private boolean dragging;

    @Override public GuiEventListener getFocused() { return focused; }
    @Override public boolean isDragging() { return dragging; }
    @Override public void setDragging(boolean dragging) { this.dragging = dragging; }

    @Override
    public void setFocused(GuiEventListener listener) { focused = ContainerEventHandler.moveFocus(focused, listener); }
}
