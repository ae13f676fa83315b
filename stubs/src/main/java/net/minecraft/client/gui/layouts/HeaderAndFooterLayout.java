// Stand-in for the host: places a screen's header, contents and footer widgets in three bands.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

public class HeaderAndFooterLayout {
    private final Screen screen;
    private final int headerHeight, footerHeight;
    private final List<AbstractWidget> header = new ArrayList<>(), contents = new ArrayList<>(), footer = new ArrayList<>();

    public HeaderAndFooterLayout(Screen screen, int headerHeight, int footerHeight) {
        this.screen = screen;
        this.headerHeight = headerHeight;
        this.footerHeight = footerHeight;
    }

    public <T extends AbstractWidget> T addToHeader(T widget) { header.add(widget); return widget; }
    public <T extends AbstractWidget> T addToContents(T widget) { contents.add(widget); return widget; }
    public <T extends AbstractWidget> T addToFooter(T widget) { footer.add(widget); return widget; }

    public void visitWidgets(Consumer<AbstractWidget> visitor) {
        header.forEach(visitor);
        contents.forEach(visitor);
        footer.forEach(visitor);
    }

    /**
     * Puts several header or footer widgets side by side and stacks contents in a column;
     * vanilla's bands are frame layouts centering each widget alone.
     */
    public void arrangeElements() {
        row(header, (headerHeight - height(header)) / 2);
        int space = screen.height - headerHeight - footerHeight, y = headerHeight + Math.max(0, (space - column()) / 2);
        for (AbstractWidget widget : contents) {
            widget.setPosition((screen.width - widget.getWidth()) / 2, y);
            y += widget.getHeight() + 4;
        }
        row(footer, screen.height - footerHeight + (footerHeight - height(footer)) / 2);
    }

    private void row(List<AbstractWidget> widgets, int y) {
        int x = (screen.width - widgets.stream().mapToInt(widget -> widget.getWidth() + 8).sum() + 8) / 2;
        for (AbstractWidget widget : widgets) {
            widget.setPosition(x, y);
            x += widget.getWidth() + 8;
        }
    }

    private static int height(List<AbstractWidget> widgets) { return widgets.stream().mapToInt(AbstractWidget::getHeight).max().orElse(0); }
    private int column() { return contents.stream().mapToInt(widget -> widget.getHeight() + 4).sum() - 4; }
}
