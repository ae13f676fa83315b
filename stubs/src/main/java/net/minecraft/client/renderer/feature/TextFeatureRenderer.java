// Stand-in for the host: builds submitted texts (name tags) into one quad per character and draws them.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public class TextFeatureRenderer {
    private final List<Submit> submits = new ArrayList<>();
    private final RenderTypeFeatureRenderer.Group group = new RenderTypeFeatureRenderer.Group();

    public record Submit(Matrix4f pose, Font.DisplayMode displayMode, int lightCoords, Content content) {}

    public record Content(FormattedCharSequence text) {}

    public void submit(Submit submit) { submits.add(submit); }

    public void render(RenderPass pass) {
        for (Submit submit : submits) prepare(submit);
        submits.clear();
        for (RenderTypeFeatureRenderer.Group.Ready draw : group.upload()) draw.type().drawFromBuffer(draw.info(), pass);
    }

    private void prepare(Submit submit) {
        var builder = group.getVertexBuilder(RenderTypes.text(submit.displayMode() == Font.DisplayMode.SEE_THROUGH));
        var pose = new PoseStack.Pose(submit.pose());
        submit.content().text().accept((index, style, codepoint) -> {
            // Every character gets the same fixed-width quad with no texture coordinates or
            // colour, so glyph shapes and widths are not reproduced as in the game's font
            // rendering.
            int x = index * Font.CHAR_WIDTH;
            builder.addVertex(pose, x, 0, 0).addVertex(pose, x, 9, 0).addVertex(pose, x + Font.CHAR_WIDTH, 9, 0)
                    .addVertex(pose, x + Font.CHAR_WIDTH, 0, 0);
            return true;
        });
    }

    public void endFrame() { group.endFrame(); }
}
