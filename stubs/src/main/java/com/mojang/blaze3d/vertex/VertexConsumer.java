// Stand-in for the host: takes vertices of a draw; the stand-in only counts them.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    default VertexConsumer setUv(float u, float v) { return this; }
    default VertexConsumer setColor(int color) { return this; }
}
