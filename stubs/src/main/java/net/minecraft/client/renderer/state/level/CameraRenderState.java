// Stand-in for the host: the camera of the frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    public float cameraEntityPartialTicks;
    public Quaternionf orientation = new Quaternionf();
}
