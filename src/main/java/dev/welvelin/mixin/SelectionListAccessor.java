package dev.welvelin.mixin;

import net.minecraft.client.gui.components.AbstractSelectionList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads and writes the hovered entry of a selection list. */
@Mixin(AbstractSelectionList.class)
public interface SelectionListAccessor {

	/**
	 * Both accessors bind by the name "hovered", which must match the field in
	 * AbstractSelectionList.
	 */
	@Accessor("hovered")
	AbstractSelectionList.Entry<?> wigoHoveredEntry();

	@Accessor("hovered")
	void wigoHoveredEntry(AbstractSelectionList.Entry<?> entry);
}
