/*
 * Holds one Factory that builds the GUI renderer. install must run before create; otherwise create
 * throws IllegalStateException. A later install replaces the earlier factory.
 */
package dev.welvelin.client;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

/** Holds the installed factory used to create the client GUI renderer. */
public final class GuiRendererFactory {
    private static Factory factory;

    private GuiRendererFactory() {}

    public static void install(final Factory value) { factory = value; }

    public static GuiRenderer create(final GuiRenderState state,
            final Minecraft mc,
            final List<Supplier<PictureInPictureRenderer<?>>> factories) {
        // Fails loudly rather than returning null when no factory has been installed.
        if (factory == null) throw new IllegalStateException("WIGO client renderer not initialized");
        return factory.create(state, mc, factories);
    }

    @FunctionalInterface
    public interface Factory {
        GuiRenderer create(GuiRenderState state,
                Minecraft mc,
                List<Supplier<PictureInPictureRenderer<?>>> factories);
    }
}
