/*
 * Brackets each entity's name tag submission with two PanelRenderer calls. beginNameTags is given
 * the entity state and camera, and endNameTags is given back the flag that beginNameTags returned.
 */
package dev.welvelin.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.welvelin.client.PanelRenderer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(EntityRenderer.class)
public abstract class NameTagSubmitMixin {
    @WrapMethod(method = "submitNameTag")
    private void wigoDepthTest(EntityRenderState state, PoseStack pose, SubmitNodeCollector collector,
                               CameraRenderState camera, Operation<Void> original) {
        boolean previous = PanelRenderer.beginNameTags(state, camera);
        // Running endNameTags in finally keeps each begin paired with its end, even when the
        // game's submitNameTag throws.
        try {
            original.call(state, pose, collector, camera);
        } finally {
            PanelRenderer.endNameTags(previous);
        }
    }
}
