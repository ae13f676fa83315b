/*
 * Makes RenderType's create method callable through wigoCreate with a name and a RenderSetup.
 */
package dev.welvelin.mixin;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(RenderType.class)
public interface RenderTypeInvoker {
    @Invoker("create")
    static RenderType wigoCreate(final String name, final RenderSetup setup) {
        // Mixin replaces this body when the invoker is applied, so the throw runs only if it was
        // not applied.
        throw new AssertionError();
    }
}
