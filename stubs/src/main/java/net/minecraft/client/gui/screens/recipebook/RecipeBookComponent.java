// Stand-in for the host: the recipe book panel beside a crafting screen, shown or hidden.
package net.minecraft.client.gui.screens.recipebook;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class RecipeBookComponent<T extends AbstractContainerMenu> {
    private static final Identifier RECIPE_BOOK = Identifier.withDefaultNamespace("textures/gui/recipe_book.png");
    protected final T menu;
    private boolean visible;

    public RecipeBookComponent(T menu) { this.menu = menu; }

    public boolean isVisible() { return visible; }
    public void toggleVisibility() { visible = !visible; }

    public void extractRenderState(GuiGraphicsExtractor graphics, int x, int y) {
        // Only the empty panel is drawn, while Minecraft also draws tabs, a search field and
        // recipes.
        if (visible) graphics.blit(RenderPipelines.GUI_TEXTURED, RECIPE_BOOK, x, y, 1, 1, 147, 166, 256, 256);
    }
}
