// Stand-in for the host: a listener that hands input on to its children (clicked one takes focus).
package net.minecraft.client.gui.components.events;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public interface ContainerEventHandler extends GuiEventListener {
    List<? extends GuiEventListener> children();
    GuiEventListener getFocused();
    void setFocused(GuiEventListener focused);
    boolean isDragging();
    void setDragging(boolean dragging);

    /** Unfocuses the focused child unless it is the one to focus, focuses that one, and returns it as the new focus. */
    static GuiEventListener moveFocus(GuiEventListener focused, GuiEventListener listener) {
        // A refocused child is left alone; vanilla unfocuses then refocuses it.
        if (focused != null && focused != listener) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        return listener;
    }

    default Optional<GuiEventListener> getChildAt(double mouseX, double mouseY) {
        for (GuiEventListener child : children()) if (child.isMouseOver(mouseX, mouseY)) return Optional.of(child);
        return Optional.empty();
    }

    @Override
    default boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Tries each child under the mouse until one accepts, else returns false; vanilla asks
        // only the first such child and returns true whenever one exists.
        for (GuiEventListener child : List.copyOf(children()))
            if (child.isMouseOver(event.x(), event.y()) && child.mouseClicked(event, doubleClick)) {
                setFocused(child);
                if (event.button() == 0) setDragging(true);
                return true;
            }
        return false;
    }

    @Override
    default boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0 && isDragging()) setDragging(false);
        return getFocused() != null && getFocused().mouseReleased(event);
    }

    @Override
    default boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return getFocused() != null && isDragging() && event.button() == 0 && getFocused().mouseDragged(event, dragX, dragY);
    }

    @Override
    default boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return getChildAt(mouseX, mouseY).filter(child -> child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)).isPresent();
    }

    @Override default boolean keyPressed(KeyEvent event) { return getFocused() != null && getFocused().keyPressed(event); }
    @Override default boolean charTyped(CharacterEvent event) { return getFocused() != null && getFocused().charTyped(event); }
}
