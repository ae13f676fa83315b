/*
 * Mixin accessor that reads private state of container screens: the panel's left and top position,
 * its width and height, and the quick-crafting drag state, meaning whether a drag is active, its
 * type and the slots it covers.
 */
package dev.welvelin.mixin;

import java.util.Set;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractContainerScreen.class)
public interface ContainerScreenAccessor {
    @Accessor("leftPos") int wigoLeft();
    @Accessor("topPos") int wigoTop();
    @Accessor("imageWidth") int wigoWidth();
    @Accessor("imageHeight") int wigoHeight();
    @Accessor("isQuickCrafting") boolean wigoQuickCrafting();
    @Accessor("quickCraftingType") int wigoQuickCraftType();
    @Accessor("quickCraftSlots") Set<Slot> wigoQuickCraftSlots();
}
