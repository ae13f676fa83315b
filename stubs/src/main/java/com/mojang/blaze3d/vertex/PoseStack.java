// Stand-in for the host: a stack of model transforms.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new Pose(new Matrix4f())); }

    /**
     * Pose has no normal matrix here, whereas the game's PoseStack also updates normals on scale
     * and rotate.
     */
    public record Pose(Matrix4f pose) {
        public Pose copy() { return new Pose(new Matrix4f(pose)); }
    }

    public Pose last() { return poses.peek(); }
    public void pushPose() { poses.push(last().copy()); }
    public void popPose() { poses.pop(); }
    public void translate(double x, double y, double z) { last().pose.translate((float) x, (float) y, (float) z); }
    public void scale(float x, float y, float z) { last().pose.scale(x, y, z); }
    public void rotate(Quaternionfc rotation) { last().pose.rotate(rotation); }
    public void mulPose(Matrix4fc matrix) { last().pose.mul(matrix); }
}
