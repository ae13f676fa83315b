/*
 * Mixin accessor for the game mode switcher screen that exposes its slot widget list and lets
 * callers read and write the first recorded mouse position and the flag saying whether that
 * position has been set.
 */
package dev.welvelin.mixin;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.debug.GameModeSwitcherScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GameModeSwitcherScreen.class)
public interface GameModeSwitcherAccessor {
    @Accessor("slots") List<AbstractWidget> wigoSlots();
    @Accessor("firstMouseX") int wigoFirstX(); @Accessor("firstMouseX") void wigoFirstX(int v);
    @Accessor("firstMouseY") int wigoFirstY(); @Accessor("firstMouseY") void wigoFirstY(int v);
    @Accessor("setFirstMousePos") boolean wigoFirstSet(); @Accessor("setFirstMousePos") void wigoFirstSet(boolean v);
}
