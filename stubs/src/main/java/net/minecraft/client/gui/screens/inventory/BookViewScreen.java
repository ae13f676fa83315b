// Stand-in for the host: reads a written book page by page.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

public class BookViewScreen extends Screen {
    public static final Identifier BOOK_LOCATION = Identifier.withDefaultNamespace("textures/gui/book.png");
    private final List<Component> pages;
    private int currentPage;
    private Button forwardButton, backButton;
    /** The open page laid out, its lines where they are drawn; recomputed when null (page turned, screen resized). */
    private List<PageLine> cachedPageLines;

    private record PageLine(FormattedCharSequence text, int x, int y) {}

    public BookViewScreen(List<Component> pages) {
        super(Component.translatable("book.view.title"));
        this.pages = List.copyOf(pages);
    }

    @Override
    protected void init() {
        int left = (width - 192) / 2;
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose()).bounds(width / 2 - 100, 196, 200, 20).build());
        backButton = addRenderableWidget(Button.builder(Component.literal("<"), button -> turn(-1)).bounds(left + 43, 157, 23, 13).build());
        forwardButton = addRenderableWidget(Button.builder(Component.literal(">"), button -> turn(1)).bounds(left + 116, 157, 23, 13).build());
        turn(0);
    }

    private void turn(int pages) {
        currentPage = Math.clamp(currentPage + pages, 0, Math.max(0, this.pages.size() - 1));
        backButton.visible = currentPage > 0;
        forwardButton.visible = currentPage < this.pages.size() - 1;
        cachedPageLines = null;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == 266 || event.key() == 267) {
            turn(event.key() == 266 ? -1 : 1);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.blit(RenderPipelines.GUI_TEXTURED, BOOK_LOCATION, (width - 192) / 2, 2, 0, 0, 192, 192, 256, 256);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int left = (width - 192) / 2;
        Component indicator = Component.translatable("book.pageIndicator", currentPage + 1, Math.max(pages.size(), 1));
        graphics.text(font, indicator, left + 148 - font.width(indicator), 18, 0xFF000000, false);
        if (cachedPageLines == null) {
            List<FormattedCharSequence> lines = pages.isEmpty() ? List.of() : font.split(pages.get(currentPage), 114);
            cachedPageLines = new ArrayList<>();
            for (int i = 0; i < Math.min(14, lines.size()); i++) cachedPageLines.add(new PageLine(lines.get(i), left + 36, 32 + i * 9));
        }
        // Page text is only drawn; unlike the game's screen, no hover tooltips or click events on
        // styled text are handled.
        for (PageLine line : cachedPageLines) graphics.text(font, line.text(), line.x(), line.y(), 0xFF000000, false);
    }
}
