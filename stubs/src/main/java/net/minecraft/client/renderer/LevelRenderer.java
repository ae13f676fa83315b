// Stand-in for the host: renders the level each frame: extracts the camera and entities, submits the entities,
// draws the submitted features, then the translucent pass, and ends the frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class LevelRenderer {
    private final FeatureRenderDispatcher features;

    public LevelRenderer(FeatureRenderDispatcher features) { this.features = features; }

    public void renderLevel(LevelRenderState state, RenderTarget target, float partialTick) {
        // The field of view and clip planes are fixed here, unlike the game, which takes the field
        // of view from options and the far plane from render distance.
        RenderSystem.setProjectionMatrix(new GpuBufferSlice(new Matrix4f().perspective(1.2f,
                target.width / (float) target.height, 0.05f, 1024)), ProjectionType.PERSPECTIVE);
        extractLevel(state, partialTick);
        submitEntities(new PoseStack(), state, features.collector());
        RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(target.getColorTextureView());
        features.renderAllFeatures(pass);
        renderTranslucent(pass);
        features.endFrame();
    }

    private void extractLevel(LevelRenderState state, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        CameraRenderState camera = state.cameraRenderState;
        // The camera sits a fixed 1.62 above the player, first person only, whereas the game uses
        // the camera entity's eye height and the chosen perspective.
        camera.pos = mc.player.getPosition(partialTick).add(0, 1.62, 0);
        camera.cameraEntityPartialTicks = partialTick;
        camera.orientation = new Quaternionf().rotationYXZ((float) Math.toRadians(-mc.player.getYRot()),
                (float) Math.toRadians(mc.player.getXRot()), 0);
        state.entityRenderStates.clear();
        for (Entity entity : mc.level.entitiesForRendering())
            if (entity != mc.player)
                state.entityRenderStates.add(mc.getEntityRenderDispatcher().getRenderer(entity).createRenderState(entity, partialTick));
    }

    private void submitEntities(PoseStack pose, LevelRenderState state, SubmitNodeCollector collector) {
        CameraRenderState camera = state.cameraRenderState;
        for (EntityRenderState entity : state.entityRenderStates)
            Minecraft.getInstance().getEntityRenderDispatcher().submit(entity, camera, entity.x - camera.pos.x,
                    entity.y - camera.pos.y, entity.z - camera.pos.z, pose, collector);
    }

    /** The stand-in level has no translucent terrain; mods draw their own translucent geometry here. */
    private void renderTranslucent(RenderPass pass) {}
}
