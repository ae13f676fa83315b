// Stand-in for the host: turns an entity into a render state and submits it; models are not drawn, name tags are.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.ArmorStandRenderState;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class EntityRenderer {
    public EntityRenderState createRenderState(Entity entity, float partialTick) {
        EntityRenderState state = entity instanceof Player ? new AvatarRenderState()
                : entity instanceof ArmorStand ? new ArmorStandRenderState()
                : entity instanceof LivingEntity ? new LivingEntityRenderState() : new EntityRenderState();
        state.entityType = entity.getType();
        Vec3 position = entity.getPosition(partialTick);
        state.x = position.x;
        state.y = position.y;
        state.z = position.z;
        if (state instanceof AvatarRenderState avatar) avatar.id = entity.getId();
        // Only players other than the local one get a name tag, taken from the profile name; the
        // game also shows custom names.
        if (entity instanceof Player player && player != Minecraft.getInstance().player) state.nameTag = Component.literal(player.getGameProfile().name());
        return state;
    }

    public void submit(EntityRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.nameTag != null) submitNameTag(state, pose, collector, camera);
    }

    protected void submitNameTag(EntityRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        pose.pushPose();
        // The height above the feet is fixed, where the game places the tag at the entity type's
        // attachment point.
        pose.translate(0, 2.3, 0);
        pose.rotate(camera.orientation);
        pose.scale(0.025f, -0.025f, 0.025f);
        collector.submitNameTag(pose, state.nameTag, state.lightCoords);
        pose.popPose();
    }
}
