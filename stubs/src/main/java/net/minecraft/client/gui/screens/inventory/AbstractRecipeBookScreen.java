// Stand-in for the host: a container screen with a recipe book toggled by its button.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractRecipeBookScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    private final RecipeBookComponent<?> recipeBookComponent;

    public AbstractRecipeBookScreen(T menu, RecipeBookComponent<?> recipeBookComponent, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.recipeBookComponent = recipeBookComponent;
    }

    @Override
    protected void init() {
        super.init();
        if (recipeBookComponent.isVisible()) leftPos = 177 + (width - imageWidth - 200) / 2;
        addRenderableWidget(Button.builder(Component.empty(), button -> {
            recipeBookComponent.toggleVisibility();
            rebuildWidgets();
        }).bounds(leftPos + 104, height / 2 - 22, 20, 18).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The recipe book is only drawn in this stub and gets no clicks or keys, unlike Minecraft,
        // where it handles them.
        recipeBookComponent.extractRenderState(graphics, leftPos - 149, topPos);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
