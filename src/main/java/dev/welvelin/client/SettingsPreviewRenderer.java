/*
 * Draws the settings preview as a picture-in-picture GUI element: a player model plus a floating
 * sample chest menu. prepare lazily builds an offscreen capture target, registers it as a texture,
 * and creates a pipeline and render type that sample it. It then recaptures the sample menu when
 * invalidate was called or the cursor style or language changed, and hands off to the base
 * renderer. renderToTexture submits the entity, then a PanelShape mesh textured with the capture
 * and shaped and tinted by the preview state. close frees the GUI renderer and the texture, and
 * the next prepare starts over.
 */
package dev.welvelin.client;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.FilterMode;

import dev.welvelin.config.CursorStyle;
import dev.welvelin.config.SharingRules;
import dev.welvelin.mixin.RenderTypeInvoker;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Quaternionf;
import org.joml.Vector4f;

/** Renders the selected avatar and a sample menu panel in 3D. */
public final class SettingsPreviewRenderer
        extends PictureInPictureRenderer<SettingsPreviewState> {
    /** World units per menu pixel at 100% size. */
    private static final float UNIT = 0.009090909f;

    private static final int PAD = 16;
    /** Preview menu size in GUI pixels, including padding. */
    private static final int WIDTH = 52 * 4 + PAD * 2 - PAD * 2;
    /**
     * WIDTH works out to 208 = 176 (the menu width) + 2 * PAD. HEIGHT is 199 = PAD + 71 + 96 +
     * PAD, the two chest strips plus margins.
     */
    private static final int HEIGHT = 199;
    /** Supersampling factor of the captured menu texture. */
    private static final int SCALE = 3;
    /**
     * Each instance registers its capture under a random id, so several previews do not overwrite
     * each other's texture.
     */
    private final Identifier textureId = Identifier.fromNamespaceAndPath(
            "wigo", "preview/" + UUID.randomUUID());
    private static final Identifier CHEST = Identifier.withDefaultNamespace(
            "textures/gui/container/generic_54.png");
    /**
     * These four are created together on the first prepare and cleared by close. A null target
     * means none of them exist yet.
     */
    private TextureTarget target;
    private GuiRenderer menuRenderer;
    private GuiRenderState menuState;
    private RenderType panelType;
    /** Bumped by invalidate() so the menu texture is redrawn. */
    private static int resourceVersion;
    /**
     * -1 means nothing has been captured yet. resourceVersion starts at 0, so a fresh or closed
     * instance always captures on its next prepare.
     */
    private int renderedVersion = -1;
    /**
     * The menu image shows the cursor and translated titles, so a change to either forces a
     * recapture.
     */
    private CursorStyle renderedCursor;
    private String renderedLanguage;

    /** Forces the preview menu to be redrawn on the next frame. */
    public static void invalidate() {
        resourceVersion++;
    }

    @Override
    public Class<SettingsPreviewState> getRenderStateClass() {
        return SettingsPreviewState.class;
    }

    protected String getTextureLabel() {
        return "WIGO settings preview";
    }

    protected float getTranslateY(int height, int guiScale) {
        // The vertical translation handed to the base renderer is nine tenths of the height, e.g.
        // 90 for a height of 100.
        return height * 0.9f;
    }

    @Override
    public void prepare(
            SettingsPreviewState state,
            GuiRenderState gui,
            FeatureRenderDispatcher features,
            int scale) {
        Minecraft mc = Minecraft.getInstance();
        // The first use, or the first after close, allocates the capture at SCALE times the menu
        // size (624 by 597 pixels).
        if (target == null) {
            target = new TextureTarget(
                    "WIGO preview menu",
                    WIDTH * SCALE, HEIGHT * SCALE,
                    GpuFormat.RGBA8_UNORM, GpuFormat.D32_FLOAT);
            // Registered under textureId so the render type below can bind the capture as
            // Sampler0.
            mc.getTextureManager().register(textureId, new PreviewTexture(target));
            menuState = new GuiRenderState();
            menuRenderer = GuiRendererFactory.create(menuState, mc, List.of());
            // The panel pipeline draws culled quads in POSITION_TEX_COLOR, depth tested with
            // GREATER_THAN_OR_EQUAL and blended as premultiplied translucent.
            RenderPipeline pipeline = RenderPipeline.builder()
                    .withLocation(Identifier.fromNamespaceAndPath(
                            "wigo", "pipeline/preview"))
                    .withBindGroupLayout(BindGroupLayouts.GLOBALS)
                    .withBindGroupLayout(BindGroupLayouts.PROJECTION)
                    .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
                    .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
                    .withVertexShader("core/position_tex_color")
                    .withFragmentShader(Identifier.fromNamespaceAndPath(
                            "wigo", "core/menu"))
                    .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
                    .withPrimitiveTopology(PrimitiveTopology.QUADS)
                    .withCull(true)
                    .withDepthStencilState(new DepthStencilState(
                            CompareOp.GREATER_THAN_OR_EQUAL,
                            false))
                    .withColorTargetState(new ColorTargetState(
                            BlendFunction.TRANSLUCENT_PREMULTIPLIED_ALPHA))
                    .build();
            panelType = RenderTypeInvoker.wigoCreate(
                    "wigo_preview",
                    RenderSetup.builder(pipeline)
                            .withTexture("Sampler0", textureId)
                            .createRenderSetup());
        }
        // Otherwise the existing capture is reused every frame.
        if (renderedVersion != resourceVersion
                || renderedCursor != state.cursor()
                || !mc.options.languageCode.equals(renderedLanguage)) {
            renderMenu(state, mc);
        }
        super.prepare(state, gui, features, scale);
    }

    private void renderMenu(SettingsPreviewState state, Minecraft mc) {
        // A version of -1 means prepare has just created the renderer, so it is replaced only
        // after an earlier capture with an older version.
        if (renderedVersion != -1 && renderedVersion != resourceVersion) {
            // Resources changed since the last capture: start from a fresh
            // GUI renderer and state.
            menuRenderer.close();
            menuState = new GuiRenderState();
            menuRenderer = GuiRendererFactory.create(menuState, mc, List.of());
        }
        // The GUI pass replaces the projection, so the current one is saved here and restored in
        // finally.
        GpuBufferSlice projection =
                RenderSystem.getProjectionMatrixBuffer();
        ProjectionType projectionType = RenderSystem.getProjectionType();
        try {
            // Color is cleared to fully transparent and depth to 0, so the margins around the menu
            // stay see-through on the panel.
            RenderSystem.getDevice().createCommandEncoder()
                    .clearColorAndDepthTextures(
                            target.getColorTexture(),
                            new Vector4f(0, 0, 0, 0),
                            target.getDepthTexture(),
                            0);
            ((OffscreenGui) menuRenderer).wigoTarget(target, SCALE);
            try (GuiViewport viewport =
                    GuiViewport.open(WIDTH, HEIGHT)) {
                GuiGraphicsExtractor g = new GuiGraphicsExtractor(
                        mc, menuState, -100, -100);
                int menuWidth = 176;
                // The first strip takes 71 rows from the top of the chest texture. The second
                // takes 96 rows from v = 126 and places them directly below, giving a 176 by 167
                // menu at (16, 16).
                g.blit(RenderPipelines.GUI_TEXTURED, CHEST,
                        PAD, PAD, 0, 0, menuWidth, 71,
                        256, 256);
                g.blit(RenderPipelines.GUI_TEXTURED, CHEST,
                        PAD, PAD + 71, 0, 126, menuWidth, 96, 256, 256);
                g.text(mc.font, Component.translatable("container.chest"),
                        PAD + 8, PAD + 6, 0xFF404040, false);
                g.text(mc.font,
                        Component.translatable("container.inventory"),
                        PAD + 8, PAD + 71 + 2, 0xFF404040, false);
                ItemStack[] items = {
                    new ItemStack(Items.DIAMOND, 64),
                    new ItemStack(Items.APPLE, 12),
                    new ItemStack(Items.ENDER_PEARL, 8)
                };
                // Places the three stacks 18 pixels apart in the first slot row: x = 24, 42 and 60
                // at y = 34.
                for (int i = 0; i < items.length; i++) {
                    int x = PAD + 8 + i * 18;
                    g.item(items[i], x, PAD + 18);
                    g.itemDecorations(mc.font, items[i], x, PAD + 18);
                }
                // Draw the cursor in a later stratum, above the menu contents.
                g.nextStratum();
                CursorSprites.draw(g, state.cursor(),
                        PAD + 65,
                        PAD + 45);
                menuRenderer.render();
                menuRenderer.endFrame();
                // The bookkeeping changes only after a successful render, so if drawing throws,
                // the next prepare tries again.
                renderedVersion = resourceVersion;
                renderedCursor = state.cursor();
                renderedLanguage = mc.options.languageCode;
            }
        } finally {
            ((OffscreenGui) menuRenderer).wigoTarget(null, SCALE);
            // Restored only when a projection was saved.
            if (projection != null) {
                RenderSystem.setProjectionMatrix(projection, projectionType);
            }
        }
    }

    @Override
    protected void renderToTexture(
            SettingsPreviewState state, PoseStack pose,
            SubmitNodeCollector collector) {
        Minecraft mc = Minecraft.getInstance();
        mc.gameRenderer.lighting().setupFor(Lighting.Entry.ENTITY_IN_UI);
        float yaw = (float) Math.toRadians(state.yaw());
        float elevation = (float) Math.toRadians(state.elevation());
        // A half turn about Z comes first, then elevation about X, then yaw about Y. The entity
        // and the panel share this pose.
        pose.rotate(new Quaternionf().rotationZ((float) Math.PI)
                .rotateX(elevation).rotateY(yaw));
        pose.translate(0, -0.1f, 0);
        // The entity is oriented through a camera turned against the preview yaw.
        CameraRenderState camera = new CameraRenderState();
        camera.orientation = new Quaternionf().rotationY(-yaw);
        mc.getEntityRenderDispatcher().submit(
                state.player(), camera,
                0, 0, 0, pose, collector);
        // At 100% transparency the panel would be invisible, so only the avatar is drawn.
        if (state.transparency() >= 100) return;

        // Menu pixels become world units scaled by the size percent. At 100% the panel is about
        // 1.891 by 1.809 units, so halfU is about 0.945 and halfV about 0.905.
        float unit = UNIT * state.size() / 100f;
        float halfU = WIDTH * unit / 2f;
        float halfV = HEIGHT * unit / 2f;
        double pitch = Math.toRadians(state.pitch());
        // Find the lowest point of the pitched panel.
        PanelShape.Vertex[] shape = PanelShape.mesh(
                halfU, halfV, state.curvature(), state.mirror(), false,
                state.reverse());
        // Each vertex is rotated about X by the pitch (y' = y cos p - z sin p) to find the lowest
        // y the panel will reach.
        double lowest = Double.POSITIVE_INFINITY;
        for (PanelShape.Vertex v : shape) {
            lowest = Math.min(lowest,
                    v.y() * Math.cos(pitch) - v.z() * Math.sin(pitch));
        }
        // Apply the configured offset but keep the panel above the ground plane.
        double height = Math.max(1.55 + state.offset() / 100.0,
                0.025 - lowest);
        // Player-view forward is Y-axis yaw followed by X-axis elevation.
        double viewX = Math.sin(yaw) * Math.cos(elevation);
        double viewY = -Math.sin(elevation);
        double viewZ = -Math.cos(yaw) * Math.cos(elevation);
        // The view direction decides whether the panel is seen from behind, and the mesh is
        // rebuilt with that flag.
        boolean back = PanelShape.backView(
                viewX, viewY, viewZ, 0, state.pitch());
        shape = PanelShape.mesh(
                halfU, halfV, state.curvature(), state.mirror(), back,
                state.reverse());
        // shape is assigned twice, so the lambda below needs this separate, effectively final
        // reference.
        PanelShape.Vertex[] v = shape;
        // Alpha comes from transparency: 25% gives round(255 * 0.75) = 191.
        int color = PanelShape.vertexColor(
                Math.round(255 * (1 - state.transparency() / 100f)),
                state.brightness());

        // The push and pop keep the panel's lift and pitch from affecting anything submitted later
        // on this pose.
        pose.pushPose();
        pose.translate(0, height, SharingRules.PANEL_FORWARD_OFFSET);
        pose.rotate(new Quaternionf().rotationX((float) pitch));
        collector.submitCustomGeometry(pose, panelType,
                (matrix, buffer) -> {
                    // Vertices are emitted in mesh order for the QUADS pipeline, all with the same
                    // color.
                    for (PanelShape.Vertex vertex : v) {
                        buffer.addVertex(
                                        matrix, vertex.x(), vertex.y(),
                                        vertex.z())
                                .setUv(vertex.u(), vertex.v())
                                .setColor(color);
                    }
                });
        pose.popPose();
    }

    @Override
    public void close() {
        super.close();
        if (menuRenderer != null) {
            menuRenderer.close();
            menuRenderer = null;
            menuState = null;
        }
        // Resetting renderedVersion makes a recapture follow once the next prepare rebuilds the
        // target.
        if (target != null) {
            Minecraft.getInstance().getTextureManager().release(textureId);
            target = null;
            renderedVersion = -1;
        }
    }

    /**
     * Exposes the capture's color texture to the texture manager, sampled with nearest filtering
     * and clamped edges.
     */
    private static final class PreviewTexture extends AbstractTexture {
        private final TextureTarget target;

        PreviewTexture(TextureTarget target) {
            this.target = target;
            texture = target.getColorTexture();
            textureView = target.getColorTextureView();
            sampler = RenderSystem.getSamplerCache()
                    .getClampToEdge(FilterMode.NEAREST);
        }

        /**
         * Closing this texture destroys the target's buffers, so the registered texture and the
         * target end together.
         */
        public void close() {
            target.destroyBuffers();
            texture = null;
            textureView = null;
        }
    }
}
