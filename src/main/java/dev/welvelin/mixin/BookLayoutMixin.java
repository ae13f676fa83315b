package dev.welvelin.mixin;

import dev.welvelin.client.BookLayoutCache;

import java.util.List;

import net.minecraft.client.gui.screens.inventory.BookViewScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(BookViewScreen.class)
public abstract class BookLayoutMixin implements BookLayoutCache {
    /**
     * The shadowed field is the screen's own page-line cache, so clearing it here empties the
     * screen's layout.
     */
    @Shadow private List<?> cachedPageLines;

    // The page is laid out again at the size the screen has on its next frame.
    @Override
    public void wigoClearBookLayout() {
        cachedPageLines = null;
    }
}
