// Stand-in for the host: renders the loom's resulting banner shown in the GUI (a shell: models are not drawn).
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.gui.pip.GuiBannerResultRenderState;
import net.minecraft.client.resources.model.sprite.AtlasManager;

public class GuiBannerResultRenderer extends PictureInPictureRenderer<GuiBannerResultRenderState> {
    public GuiBannerResultRenderer(AtlasManager atlases) {}

    @Override public Class<GuiBannerResultRenderState> getRenderStateClass() { return GuiBannerResultRenderState.class; }
    @Override protected String getTextureLabel() { return "banner result"; }
    @Override protected void renderToTexture(GuiBannerResultRenderState state, PoseStack pose, SubmitNodeCollector collector) {}
}
