// Stand-in for the host: renders the enchanting table's book shown in the GUI (a shell: models are not drawn).
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.gui.pip.GuiBookModelRenderState;

public class GuiBookModelRenderer extends PictureInPictureRenderer<GuiBookModelRenderState> {
    @Override public Class<GuiBookModelRenderState> getRenderStateClass() { return GuiBookModelRenderState.class; }
    @Override protected String getTextureLabel() { return "book model"; }
    @Override protected void renderToTexture(GuiBookModelRenderState state, PoseStack pose, SubmitNodeCollector collector) {}
}
