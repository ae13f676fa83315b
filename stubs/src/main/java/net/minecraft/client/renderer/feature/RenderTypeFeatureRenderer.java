// Stand-in for the host: draws submitted custom geometry, built per render type into a staged vertex buffer.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.PreparedRenderType;
import net.minecraft.client.renderer.rendertype.RenderType;

public class RenderTypeFeatureRenderer {
    private final List<Custom> submits = new ArrayList<>();
    private final Group group = new Group();

    private record Custom(PoseStack.Pose pose, RenderType type, SubmitNodeCollector.CustomGeometryRenderer renderer) {}

    public void submit(PoseStack.Pose pose, RenderType type, SubmitNodeCollector.CustomGeometryRenderer renderer) {
        submits.add(new Custom(pose, type, renderer));
    }

    public void render(RenderPass pass) {
        for (Custom custom : submits) custom.renderer.render(custom.pose, group.getVertexBuilder(custom.type));
        submits.clear();
        for (Group.Ready draw : group.upload()) draw.type().drawFromBuffer(draw.info(), pass);
    }

    public void endFrame() { group.endFrame(); }

    /** Builds geometry into one draw per run of the same render type. */
    public static final class Group {
        private final StagedVertexBuffer buffer = new StagedVertexBuffer(() -> "Feature group", 65536);
        private final List<Staged> draws = new ArrayList<>();
        private RenderType lastRenderType;
        private VertexConsumer lastBuilder;

        public record Ready(PreparedRenderType type, StagedVertexBuffer.ExecuteInfo info) {}
        private record Staged(PreparedRenderType type, StagedVertexBuffer.Draw draw) {}

        public VertexConsumer getVertexBuilder(RenderType type) {
            if (type != lastRenderType) {
                lastRenderType = type;
                var draw = buffer.appendDraw(type.format(), type.primitiveTopology(), RenderSystem.getProjectionType().vertexSorting());
                draws.add(new Staged(type.prepare(), draw));
                lastBuilder = buffer.getVertexBuilder(draw);
            }
            return lastBuilder;
        }

        public List<Ready> upload() {
            for (Staged staged : draws) buffer.requestIndexCount(staged.draw);
            buffer.upload();
            List<Ready> ready = new ArrayList<>();
            for (Staged staged : draws) {
                var info = buffer.getExecuteInfo(staged.draw);
                if (info != null) ready.add(new Ready(staged.type, info));
            }
            draws.clear();
            lastRenderType = null;
            return ready;
        }

        public void endFrame() { buffer.endFrame(); }
    }
}
