/*
 * Mixin accessor that reads and writes the private isSelected flag on the game mode switcher's
 * nested slot widget, targeted by its binary class name.
 */
package dev.welvelin.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "net.minecraft.client.gui.screens.debug.GameModeSwitcherScreen$GameModeSlot")
public interface GameModeSlotAccessor {
    @Accessor("isSelected") boolean wigoSelected();
    @Accessor("isSelected") void wigoSelected(boolean selected);
}
