// Stand-in for the host: what is drawn of a living entity in a frame.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.Pose;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot, yRot, xRot, walkAnimationPos, walkAnimationSpeed, deathTime;
    public Pose pose = Pose.STANDING;
    public boolean isInvisibleToPlayer, isFullyFrozen;
    public final ItemStackRenderState headItem = new ItemStackRenderState();
}
