/*
 * Exposes Screen's repositionElements to other code through the generated invoker method
 * wigoRepositionElements.
 */
package dev.welvelin.mixin;

import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Screen.class)
public interface ScreenLayoutInvoker {

    @Invoker("repositionElements")
    void wigoRepositionElements();
}
