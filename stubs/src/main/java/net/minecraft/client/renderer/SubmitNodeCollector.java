// Stand-in for the host: where renderers submit custom geometry and name tags for the frame's features.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.feature.RenderTypeFeatureRenderer;
import net.minecraft.client.renderer.feature.TextFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;

public class SubmitNodeCollector {
    private final RenderTypeFeatureRenderer custom;
    private final TextFeatureRenderer text;

    public SubmitNodeCollector(RenderTypeFeatureRenderer custom, TextFeatureRenderer text) {
        this.custom = custom;
        this.text = text;
    }

    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }

    public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
        custom.submit(pose.last().copy(), type, renderer);
    }

    public void submitNameTag(PoseStack pose, Component name, int lightCoords) {
        text.submit(new TextFeatureRenderer.Submit(new Matrix4f(pose.last().pose()), Font.DisplayMode.SEE_THROUGH,
                lightCoords, new TextFeatureRenderer.Content(name.getVisualOrderText())));
    }
}
