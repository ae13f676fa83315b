// Stand-in for the host: finds an entity's renderer and submits render states at a camera-relative offset.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    private final EntityRenderer renderer = new EntityRenderer();

    /**
     * One shared renderer serves every entity, where the game picks a renderer by entity type.
     */
    public EntityRenderer getRenderer(Entity entity) { return renderer; }

    public void submit(EntityRenderState state, CameraRenderState camera, double x, double y, double z, PoseStack pose,
            SubmitNodeCollector collector) {
        pose.pushPose();
        pose.translate(x, y, z);
        renderer.submit(state, pose, collector, camera);
        pose.popPose();
    }
}
