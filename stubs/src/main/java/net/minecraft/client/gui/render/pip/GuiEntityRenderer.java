// Stand-in for the host: renders an entity shown in the GUI.
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.state.gui.pip.GuiEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

public class GuiEntityRenderer extends PictureInPictureRenderer<GuiEntityRenderState> {
    private final EntityRenderDispatcher dispatcher;

    public GuiEntityRenderer(EntityRenderDispatcher dispatcher) { this.dispatcher = dispatcher; }

    @Override public Class<GuiEntityRenderState> getRenderStateClass() { return GuiEntityRenderState.class; }
    @Override protected String getTextureLabel() { return "entity"; }

    @Override
    protected void renderToTexture(GuiEntityRenderState state, PoseStack pose, SubmitNodeCollector collector) {
        pose.translate(state.translation().x, state.translation().y, state.translation().z);
        pose.rotate(state.rotation());
        CameraRenderState camera = new CameraRenderState();
        if (state.overrideCameraAngle() != null) camera.orientation = state.overrideCameraAngle();
        dispatcher.submit(state.renderState(), camera, 0, 0, 0, pose, collector);
    }
}
