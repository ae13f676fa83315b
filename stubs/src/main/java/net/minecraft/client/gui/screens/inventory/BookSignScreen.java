// Stand-in for the host: enters a book's title before signing it.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class BookSignScreen extends Screen {
    private final BookEditScreen bookEditScreen;

    public BookSignScreen(BookEditScreen bookEditScreen) {
        super(Component.translatable("book.sign.title"));
        this.bookEditScreen = bookEditScreen;
    }

    @Override
    protected void init() {
        EditBox titleBox = addRenderableWidget(new EditBox(font, (width - 114) / 2, 50, 114, 20, Component.translatable("book.sign.title")));
        titleBox.setMaxLength(15);
        // Finalize only closes the screen and the typed title is dropped, whereas the game's
        // screen signs the book with it.
        addRenderableWidget(Button.builder(Component.translatable("book.finalizeButton"), button -> onClose()).bounds(width / 2 - 100, 196, 98, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, button -> minecraft.gui.setScreen(bookEditScreen)).bounds(width / 2 + 2, 196, 98, 20).build());
        setFocused(titleBox);
    }
}
