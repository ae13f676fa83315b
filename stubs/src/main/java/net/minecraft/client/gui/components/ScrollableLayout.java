// Stand-in for the host: a column of widgets shown in a scrolling, clipped container widget.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class ScrollableLayout {
    private final Container container;
    private final List<AbstractWidget> widgets;

    /**
     * Stacks the widgets 4 apart, each centered; vanilla's ScrollableLayout wraps a Layout and
     * keeps its arrangement.
     */
    public ScrollableLayout(List<AbstractWidget> widgets, int width, int height) {
        this.widgets = List.copyOf(widgets);
        container = new Container(width, height);
    }

    public Container container() { return container; }

    public void setPosition(int x, int y) {
        container.setPosition(x, y);
        arrangeElements();
    }

    public void arrangeElements() {
        int y = container.getY() - (int) container.scrollAmount();
        for (AbstractWidget widget : widgets) {
            widget.setPosition(container.getX() + (container.getWidth() - widget.getWidth()) / 2, y);
            y += widget.getHeight() + 4;
        }
    }

    public final class Container extends AbstractContainerWidget {
        Container(int width, int height) { super(0, 0, width, height, Component.empty()); }

        @Override public List<AbstractWidget> children() { return widgets; }
        @Override protected int contentHeight() { return widgets.stream().mapToInt(widget -> widget.getHeight() + 4).sum(); }

        @Override
        public void setScrollAmount(double amount) {
            super.setScrollAmount(amount);
            arrangeElements();
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            graphics.enableScissor(getX(), getY(), getRight(), getBottom());
            for (AbstractWidget widget : widgets) widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
            graphics.disableScissor();
        }
    }
}
