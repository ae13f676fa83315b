// Stand-in for the host: a scrolling list of equal-height entries, clipped to its box.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * This stub keeps no selected entry and offers no selection by click or keyboard, unlike the
 * game's list, which tracks a selected entry.
 */
public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractContainerWidget {
    private static final Identifier LIST_BACKGROUND = Identifier.withDefaultNamespace("textures/gui/menu_list_background.png");
    private static final Identifier HEADER_SEPARATOR = Identifier.withDefaultNamespace("textures/gui/header_separator.png");
    private static final Identifier FOOTER_SEPARATOR = Identifier.withDefaultNamespace("textures/gui/footer_separator.png");
    private static final Identifier SCROLLER = Identifier.withDefaultNamespace("widget/scroller");
    private static final Identifier SCROLLER_BACKGROUND = Identifier.withDefaultNamespace("widget/scroller_background");
    protected final Minecraft minecraft;
    protected final int defaultEntryHeight;
    private final List<E> children = new ArrayList<>();
    private E hovered;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.defaultEntryHeight = itemHeight;
    }

    @Override public List<E> children() { return children; }
    public int getRowWidth() { return 220; }
    public int getRowLeft() { return getX() + getWidth() / 2 - getRowWidth() / 2; }
    protected int scrollBarX() { return getRowLeft() + getRowWidth() + 6; }
    @Override protected int contentHeight() { return children.size() * defaultEntryHeight + 4; }

    public void replaceEntries(Collection<E> entries) {
        children.clear();
        children.addAll(entries);
        setScrollAmount(scrollAmount());
    }

    public void updateSizeAndPosition(int width, int height, int x, int y) {
        setRectangle(width, height, x, y);
        setScrollAmount(scrollAmount());
    }

    @Override
    public void setScrollAmount(double amount) {
        super.setScrollAmount(amount);
        repositionEntries();
    }

    protected void repositionEntries() {
        for (int i = 0; i < children.size(); i++) {
            E entry = children.get(i);
            entry.setHeight(defaultEntryHeight);
            entry.setWidth(getRowWidth());
            entry.setX(getRowLeft());
            entry.setY(getY() + 2 + i * defaultEntryHeight - (int) scrollAmount());
        }
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        repositionEntries();
        hovered = null;
        if (isMouseOver(mouseX, mouseY))
            for (E entry : children) if (entry.isMouseOver(mouseX, mouseY)) hovered = entry;
        extractListBackground(graphics);
        graphics.enableScissor(getX(), getY(), getRight(), getBottom());
        for (E entry : children)
            if (entry.getY() + entry.getHeight() >= getY() && entry.getY() <= getBottom())
                entry.extractContent(graphics, mouseX, mouseY, entry == hovered, partialTick);
        graphics.disableScissor();
        extractListSeparators(graphics);
        if (maxScrollAmount() > 0) {
            int bar = Math.max(32, getHeight() * getHeight() / contentHeight());
            int top = getY() + (int) (scrollAmount() * (getHeight() - bar) / maxScrollAmount());
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SCROLLER_BACKGROUND, scrollBarX(), getY(), 6, getHeight());
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SCROLLER, scrollBarX(), top, 6, bar);
        }
    }

    protected void extractListBackground(GuiGraphicsExtractor graphics) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, LIST_BACKGROUND, getX(), getY(), getRight(), getBottom(), getWidth(), getHeight(), 32, 32);
    }

    protected void extractListSeparators(GuiGraphicsExtractor graphics) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, HEADER_SEPARATOR, getX(), getY() - 2, 0, 0, getWidth(), 2, 32, 2);
        graphics.blit(RenderPipelines.GUI_TEXTURED, FOOTER_SEPARATOR, getX(), getBottom(), 0, 0, getWidth(), 2, 32, 2);
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        private int x, y, width, height;

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick);

        public int getX() { return x; }
        public int getY() { return y; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }
        public void setX(int x) { this.x = x; }
        public void setY(int y) { this.y = y; }
        public void setWidth(int width) { this.width = width; }
        public void setHeight(int height) { this.height = height; }
        public int getContentX() { return x + 2; }
        public int getContentY() { return y + 2; }
        public int getContentWidth() { return width - 4; }
        public int getContentRight() { return getContentX() + getContentWidth(); }

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        }
    }
}
