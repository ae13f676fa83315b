// Stand-in for NeoForge: a picture-in-picture renderer for one kind of render state, made when a GuiRenderer is built.
package net.neoforged.neoforge.client.gui;

import java.util.function.Supplier;

import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public record PictureInPictureRendererRegistration<T extends PictureInPictureRenderState>(
        Class<T> stateClass, Supplier<? extends PictureInPictureRenderer<T>> factory) {}
