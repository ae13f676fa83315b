// Stand-in for the host: draws a GuiRenderState into the main target at the window's GUI scale, preparing its
// picture-in-picture elements first; a shell that takes one draw per element and keeps the element in the target.
package net.minecraft.client.gui.render;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.neoforged.neoforge.client.gui.PictureInPictureRendererRegistration;

import org.joml.Matrix4f;

public class GuiRenderer implements AutoCloseable {
    private final GuiRenderState renderState;
    private final FeatureRenderDispatcher features;
    private final Map<Class<?>, PictureInPictureRenderer<?>> pictureInPictureRenderers = new HashMap<>();

    public GuiRenderer(GuiRenderState renderState, FeatureRenderDispatcher features, List<PictureInPictureRenderer<?>> renderers) {
        this.renderState = renderState;
        this.features = features;
        for (PictureInPictureRenderer<?> renderer : renderers) pictureInPictureRenderers.put(renderer.getRenderStateClass(), renderer);
    }

    /**
     * NeoForge's constructor: each registration's factory makes its renderer. (A Collection, not a List: both
     * hosts' constructors live in this one stand-in and need different erasures.)
     */
    public GuiRenderer(GuiRenderState renderState, FeatureRenderDispatcher features,
            Collection<PictureInPictureRendererRegistration<?>> registrations) {
        this(renderState, features, registrations.stream().<PictureInPictureRenderer<?>>map(r -> r.factory().get()).toList());
    }

    public void render() {
        RenderTarget target = target();
        int scale = guiScale();
        RenderSystem.setProjectionMatrix(new GpuBufferSlice(new Matrix4f().setOrtho(0, target.width / (float) scale,
                target.height / (float) scale, 0, 1000, 11000)), ProjectionType.ORTHOGRAPHIC);
        renderState.forEachPictureInPicture(state -> prepare(state, scale));
        RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(target.getColorTextureView());
        renderState.forEachElement(element -> {
            target.getColorTexture().contents.add(element);
            // Draws in the order given, without vanilla's sorting and batching of elements by
            // pipeline and texture.
            pass.setPipeline(element instanceof GuiElementRenderState e ? e.pipeline() : RenderPipelines.GUI_TEXTURED);
            pass.drawIndexed(6);
        });
        renderState.reset();
    }

    @SuppressWarnings("unchecked")
    private <T extends PictureInPictureRenderState> void prepare(T state, int scale) {
        var renderer = (PictureInPictureRenderer<T>) pictureInPictureRenderers.get(state.getClass());
        if (renderer != null) renderer.prepare(state, renderState, features, scale);
    }

    private RenderTarget target() { return Minecraft.getInstance().gameRenderer.mainRenderTarget(); }

    private int guiScale() { return Minecraft.getInstance().getWindow().getGuiScale(); }

    public void endFrame() { features.endFrame(); }

    @Override public void close() { pictureInPictureRenderers.values().forEach(PictureInPictureRenderer::close); }
}
