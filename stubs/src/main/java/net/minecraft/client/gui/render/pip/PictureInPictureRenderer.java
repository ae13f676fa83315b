// Stand-in for the host: renders one kind of GUI element offscreen, at the GUI scale, through the feature renderers.
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

import org.joml.Matrix4f;

public abstract class PictureInPictureRenderer<T extends PictureInPictureRenderState> implements AutoCloseable {
    private TextureTarget target;

    public abstract Class<T> getRenderStateClass();

    protected abstract void renderToTexture(T state, PoseStack pose, SubmitNodeCollector collector);

    protected abstract String getTextureLabel();

    protected float getTranslateY(int height, int guiScale) { return height; }

    /**
     * The gui argument goes unused, so the texture is drawn but never placed on the screen, unlike
     * Minecraft, which after rendering queues a blit of that texture into the GUI render state.
     */
    public void prepare(T state, GuiRenderState gui, FeatureRenderDispatcher features, int scale) {
        int width = (state.x1() - state.x0()) * scale, height = (state.y1() - state.y0()) * scale;
        if (target == null || target.width != width || target.height != height) {
            close();
            target = new TextureTarget(getTextureLabel(), width, height, GpuFormat.RGBA8_UNORM, GpuFormat.D32_FLOAT);
        }
        RenderSystem.setProjectionMatrix(new GpuBufferSlice(new Matrix4f().setOrtho(0, width, height, 0, -1000, 1000)),
                ProjectionType.ORTHOGRAPHIC);
        PoseStack pose = new PoseStack();
        pose.translate(width / 2f, getTranslateY(height, scale), 0);
        float size = scale * state.scale();
        pose.scale(size, size, -size);
        renderToTexture(state, pose, features.collector());
        features.renderAllFeatures(RenderSystem.getDevice().createCommandEncoder().createRenderPass(target.getColorTextureView()));
    }

    @Override
    public void close() {
        if (target != null) target.destroyBuffers();
        target = null;
    }
}
