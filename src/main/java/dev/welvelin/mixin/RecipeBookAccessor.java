/*
 * Exposes the recipeBookComponent field of AbstractRecipeBookScreen through wigoRecipeBook, for
 * code holding such a screen cast to this interface.
 */
package dev.welvelin.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractRecipeBookScreen.class)
public interface RecipeBookAccessor {
    @Accessor("recipeBookComponent")
    RecipeBookComponent<?> wigoRecipeBook();
}
