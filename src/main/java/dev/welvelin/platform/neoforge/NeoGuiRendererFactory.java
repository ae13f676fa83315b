/*
 * Builds a GuiRenderer for a render state, turning the given picture-in-picture renderer suppliers
 * into NeoForge registrations keyed by each renderer's render state class.
 */
package dev.welvelin.platform.neoforge;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.neoforged.neoforge.client.gui.PictureInPictureRendererRegistration;

public final class NeoGuiRendererFactory {

    private NeoGuiRendererFactory() {}

    public static GuiRenderer create(
        GuiRenderState state,
        Minecraft mc,
        List<Supplier<PictureInPictureRenderer<?>>> factories
    ) {
        List<PictureInPictureRendererRegistration<?>> registrations = new ArrayList<>();
        for (var factory : factories) {
            // Each supplier is called once here only to read its render state class, and it is the
            // supplier, not that instance, that gets registered.
            registrations.add(new PictureInPictureRendererRegistration(
                factory.get().getRenderStateClass(),
                factory
            ));
        }
        // The feature render dispatcher is read from mc.gameRenderer, so the game renderer must
        // already exist when this runs.
        return new GuiRenderer(
            state,
            mc.gameRenderer.featureRenderDispatcher(),
            registrations
        );
    }
}
