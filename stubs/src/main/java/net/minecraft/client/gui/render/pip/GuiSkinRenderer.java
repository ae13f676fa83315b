// Stand-in for the host: renders a player skin model shown in the GUI (a shell: models are not drawn).
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.gui.pip.GuiSkinRenderState;

public class GuiSkinRenderer extends PictureInPictureRenderer<GuiSkinRenderState> {
    @Override public Class<GuiSkinRenderState> getRenderStateClass() { return GuiSkinRenderState.class; }
    @Override protected String getTextureLabel() { return "skin"; }
    @Override protected void renderToTexture(GuiSkinRenderState state, PoseStack pose, SubmitNodeCollector collector) {}
}
