// Stand-in for the host: a per-frame vertex buffer split into draws; it counts vertices and sums their places
// instead of storing them.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public class StagedVertexBuffer implements AutoCloseable {
    private final List<Draw> draws = new ArrayList<>();

    public StagedVertexBuffer(Supplier<String> label, int initialSize) {}

    public static final class Draw {
        private final PrimitiveTopology topology;
        private final Vector3f sum = new Vector3f();
        private int vertices, indices;
        private boolean uploaded;

        private Draw(PrimitiveTopology topology) { this.topology = topology; }
    }

    /** A draw ready to execute: its index count and the middle of its vertices. */
    public record ExecuteInfo(int indexCount, Vector3fc center) {}

    public Draw appendDraw(VertexFormat format, PrimitiveTopology topology, VertexSorting sorting) {
        Draw draw = new Draw(topology);
        draws.add(draw);
        return draw;
    }

    public VertexConsumer getVertexBuilder(Draw draw) {
        return new VertexConsumer() {
            @Override public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
                draw.vertices++;
                draw.sum.add(pose.pose().transformPosition(x, y, z, new Vector3f()));
                return this;
            }
        };
    }

    public void requestIndexCount(Draw draw) {
        draw.indices = draw.topology == PrimitiveTopology.QUADS ? draw.vertices / 4 * 6 : draw.vertices;
    }

    public void upload() { draws.forEach(draw -> draw.uploaded = true); }

    public ExecuteInfo getExecuteInfo(Draw draw) {
        return draw.uploaded && draw.indices > 0 ? new ExecuteInfo(draw.indices, new Vector3f(draw.sum).div(draw.vertices)) : null;
    }

    public void endFrame() { draws.clear(); }

    @Override public void close() { endFrame(); }
}
