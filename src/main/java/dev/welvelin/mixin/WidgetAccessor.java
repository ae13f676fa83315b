/*
 * Generates a getter and a setter for AbstractWidget's isHovered field, so other code can read or
 * force a widget's hover flag.
 */
package dev.welvelin.mixin;

import net.minecraft.client.gui.components.AbstractWidget;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractWidget.class)
public interface WidgetAccessor {

    @Accessor("isHovered")
    boolean wigoHovered();

    @Accessor("isHovered")
    void wigoHovered(boolean hovered);
}
