// Stand-in for the host: writes a book's page in a text field; Sign opens the signing screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class BookEditScreen extends Screen {
    private EditBox page;

    public BookEditScreen() { super(Component.translatable("book.edit.title")); }

    @Override
    protected void init() {
        String text = page == null ? "" : page.getValue();
        page = addRenderableWidget(new EditBox(font, (width - 192) / 2 + 36, 32, 114, 20, Component.translatable("book.edit.title")));
        page.setMaxLength(1024);
        page.setValue(text);
        addRenderableWidget(Button.builder(Component.translatable("book.signButton"), button -> minecraft.gui.setScreen(new BookSignScreen(this)))
                .bounds(width / 2 - 100, 196, 98, 20).build());
        // Done only closes in this stub, unlike Minecraft, which also sends the edited book to the
        // server.
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose()).bounds(width / 2 + 2, 196, 98, 20).build());
        setFocused(page);
    }
}
