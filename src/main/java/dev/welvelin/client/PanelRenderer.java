/*
 * Renders other players' shared menus as textured panels in the world. prepare draws each ready,
 * visible menu into a per-owner offscreen surface through a GuiRenderer built on first use, and
 * drops surfaces whose menu is gone, hidden, resized or from a new session. submit then places
 * each surface's curved mesh in front of its actor: through the collector, or, for blended panels
 * without improved transparency, into a shared staged buffer sorted back to front.
 * renderClassicTransparency draws those buffered panels and finishClassicFrame ends the buffer's
 * frame. close releases every surface, buffer and renderer; prepare calls it when nothing should
 * be shown.
 */
package dev.welvelin.client;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.welvelin.Wigo;
import dev.welvelin.config.SharingRules;
import dev.welvelin.mixin.RenderTypeInvoker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.gui.render.pip.GuiBannerResultRenderer;
import net.minecraft.client.gui.render.pip.GuiBookModelRenderer;
import net.minecraft.client.gui.render.pip.GuiEntityRenderer;
import net.minecraft.client.gui.render.pip.GuiSkinRenderer;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.client.renderer.rendertype.PreparedRenderType;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.GuiEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws each remote menu onto its own offscreen texture and shows that texture
 * on a curved panel mesh in the world.
 */
public final class PanelRenderer {
  /**
   * PAD is the border in GUI units around each menu on its surface, SCALE is the number of texture
   * pixels per GUI unit, and WIDTH is the width of the chest and inventory backgrounds. For
   * example, a 176 by 166 menu gets a 208 by 198 surface, stored as 624 by 594 pixels.
   */
  private static final int PAD = 16, SCALE = 3, WIDTH = 176;
  private static final Identifier CHEST = Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");
  private static final Identifier INVENTORY = Identifier.withDefaultNamespace("textures/gui/container/inventory.png");
  /**
   * The order matters: draw indexes this array with slot minus 5, so inventory slot 5 gets the
   * helmet outline and slot 8 gets the boots.
   */
  private static final Identifier[] ARMOR = {InventoryMenu.EMPTY_ARMOR_SLOT_HELMET, InventoryMenu.EMPTY_ARMOR_SLOT_CHESTPLATE,
    InventoryMenu.EMPTY_ARMOR_SLOT_LEGGINGS, InventoryMenu.EMPTY_ARMOR_SLOT_BOOTS};
  /**
   * Keyed by the menu owner's UUID. An entry lives until prepare finds it stale or close runs, and
   * each entry owns a registered texture that has to be released.
   */
  private static final Map<UUID, Surface> surfaces = new HashMap<>();
  /**
   * Built together in prepare when first needed and nulled together in close.
   */
  private static GuiRenderState renderState;
  private static GuiRenderer renderer;
  /**
   * Filled on first use by pipeline(boolean), one per variant, and reused afterwards.
   */
  private static RenderPipeline pipeline, translucentPipeline;
  private static OitPipelineSet translucentOit;
  /**
   * Created the first time submit has a classic panel and kept until close.
   */
  private static StagedVertexBuffer classicBuffer;
  /**
   * classicFrameUploaded makes finishClassicFrame end the buffer's frame only after an upload.
   * depthTestNameTags holds the decision for the tag being drawn between beginNameTags and
   * endNameTags.
   */
  private static boolean classicFrameUploaded, depthTestNameTags;
  private static final List<ClassicPanel> classicPanels = new ArrayList<>();
  private static final List<ClassicDraw> classicDraws = new ArrayList<>();

  /**
   * The pose is a copy because the stack entry is popped right after the panel is queued. The
   * distance is squared and serves only as the sort key.
   */
  private record ClassicPanel(PoseStack.Pose pose, RenderType type, PanelShape.Vertex[] shape, int color, double distance) {
  }
  private record ClassicDraw(StagedVertexBuffer.Draw draw, PreparedRenderType type) {
  }

  /**
   * Hiding applies only when unsupported menus are turned off. It covers menus of kind
   * "unsupported" and menus whose replay failed in draw.
   */
  private static boolean hidden(RemoteMenu menu) {
    return !Settings.showUnsupportedMenus && (menu.state.kind.equals("unsupported") || menu.renderUnsupported);
  }

  // Name tags of a player whose panel is currently visible are depth tested so
  // the panel can hide them. Returns the previous state for endNameTags.
  public static boolean beginNameTags(EntityRenderState state, CameraRenderState camera) {
    // The flag is reset before any check, so a failed condition leaves depth testing off for this
    // tag.
    var previous = depthTestNameTags;
    depthTestNameTags = false;
    var mc = Minecraft.getInstance();
    // A transparency of 100 or more makes panels invisible, and prepare and submit draw nothing in
    // that case either.
    if (Settings.receiving() && Settings.transparency < 100 && mc.level != null && mc.player != null
        && state instanceof AvatarRenderState avatar) {
      var entity = mc.level.getEntity(avatar.id);
      if (entity instanceof Player actor) {
        var menu = WigoClient.menus.get(actor.getUUID());
        // These are the same checks submit makes before it draws a panel. The reach is the menu
        // distance plus one block, compared as a square: a distance of 8 allows a squared distance
        // up to 81, which is 9 blocks.
        depthTestNameTags = menu != null && menu.state.ready && !menu.isChatPreview() && !hidden(menu)
          && surfaces.containsKey(menu.owner) && actor.distanceToSqr(mc.player) <= Math.pow(menu.state.distance + 1, 2)
          && cameraOpacity(menu, actor, camera) > 0;
      }
    }
    // The caller hands this back to endNameTags so that nested name tag passes restore the earlier
    // state.
    return previous;
  }

  public static void endNameTags(boolean previous) {
    depthTestNameTags = previous;
  }

  public static boolean nameTagsNeedDepthTest() {
    return depthTestNameTags;
  }

  // Fades the panel by where the camera stands relative to the actor; without
  // smooth menus the panel is always fully opaque.
  public static double cameraOpacity(RemoteMenu menu, Player actor, CameraRenderState camera) {
    // The fade uses the camera's horizontal offset from the actor, the menu side and yaw, and the
    // panel's forward offset. That offset is zero for a sleeping actor's chat preview, as it is in
    // submit.
    if (!WigoClient.smoothMenus()) return 1;
    var p = actor.getPosition(camera.cameraEntityPartialTicks);
    double forward = menu.isChatPreview() && actor.isSleeping() ? 0 : .85;
    return SharingRules.cameraOpacity(menu.state.side, camera.pos.x - p.x, camera.pos.z - p.z,
      menu.state.yaw, forward);
  }

  /** Drops stale surfaces and redraws each visible menu into its offscreen texture. */
  public static void prepare() {
    var mc = Minecraft.getInstance();
    // A surface's texture size and session are fixed when it is built, so a resize or a new
    // session means dropping it here and building it again in the loop below.
    for (var it = surfaces.entrySet().iterator(); it.hasNext(); ) {
      var entry = it.next();
      var menu = WigoClient.menus.get(entry.getKey());
      if (menu == null || hidden(menu) || entry.getValue().height != menu.state.height() + PAD * 2
        || entry.getValue().width != menu.state.width() + PAD * 2 || entry.getValue().session != menu.state.session) {
        // The replay is closed and the texture id released before removal, because otherwise the
        // GPU target would outlive its entry.
        entry.getValue().replay.close();
        mc.getTextureManager().release(entry.getValue().id);
        it.remove();
      }
    }
    // This runs after the stale check. close then also frees the surfaces that are still current
    // and the GUI renderer.
    if (mc.level == null || !Settings.receiving() || Settings.transparency >= 100 || WigoClient.menus.isEmpty()) {
      close();
      return;
    }
    // The renderer is built on the first frame that has a level and menus to show, then reused
    // until close.
    if (renderer == null) {
      renderState = new GuiRenderState();
      // The offscreen player model is drawn without its name tag and score text.
      renderer = GuiRendererFactory.create(renderState, mc, List.of(() -> new GuiEntityRenderer(mc.getEntityRenderDispatcher()) {
        @Override
        protected void renderToTexture(
          GuiEntityRenderState state,
          PoseStack pose,
          SubmitNodeCollector submitNodeCollector
        ) {
          state.renderState().nameTag = null;
          state.renderState().scoreText = null;
          super.renderToTexture(state, pose, submitNodeCollector);
        }
      }, GuiBookModelRenderer::new, () -> new GuiBannerResultRenderer(mc.getAtlasManager()), GuiSkinRenderer::new));
    }
    // The caller's projection is saved here and restored in finally, even if a draw throws, so the
    // offscreen GUI passes don't leave it changed.
    var savedProjection = RenderSystem.getProjectionMatrixBuffer();
    var savedType = RenderSystem.getProjectionType();
    try {
      for (var menu : WigoClient.menus.values()) {
        if (!menu.state.ready || hidden(menu)) continue;
        var actor = mc.level.getPlayerByUUID(menu.owner);
        // If the actor isn't loaded in the client level, no surface is created or redrawn for it
        // this frame.
        if (actor == null) continue;
        // The size includes PAD on each side and must match what the stale check compares next
        // frame.
        var surface = surfaces.computeIfAbsent(menu.owner, id -> new Surface(id, menu.state.width() + PAD * 2,
          menu.state.height() + PAD * 2, menu.state.session, menu.isChatPreview()));
        // Each frame redraws the whole surface. Clearing the color to fully transparent keeps the
        // padding and any undrawn area see-through.
        RenderSystem.getDevice().createCommandEncoder().clearColorAndDepthTextures(surface.target.getColorTexture(),
          new org.joml.Vector4f(0, 0, 0, 0), surface.target.getDepthTexture(), 0);
        ((OffscreenGui) renderer).wigoTarget(surface.target, SCALE);
        try (var viewport = GuiViewport.open(surface.width, surface.height)) {
          var g = new GuiGraphicsExtractor(mc, renderState, -100, -100);
          draw(g, menu, actor, surface.replay);
          // render runs once per menu because the target changes between menus. endFrame runs once
          // after all of them.
          renderer.render();
        }
      }
      renderer.endFrame();
    } finally {
      if (savedProjection != null) RenderSystem.setProjectionMatrix(savedProjection, savedType);
      ((OffscreenGui) renderer).wigoTarget(null, SCALE);
    }
  }

  /**
   * Draws in surface units shifted by PAD, in this order: the background, the hover highlight, the
   * slot items, then on later strata the tooltip or the carried item and the cursor, so they sit
   * above the slots.
   */
  private static void draw(GuiGraphicsExtractor g, RemoteMenu menu, Player actor, GuiReplay replay) {
    var mc = Minecraft.getInstance();
    int height = menu.state.height();
    g.pose().pushMatrix();
    g.pose().translate(PAD, PAD);
    int width = menu.state.width();
    // Unsupported menus get a dark fill and the notice, and no slots are drawn for them.
    if (menu.state.kind.equals("unsupported") || menu.renderUnsupported) {
      g.fill(0, 0, width, height, 0xff202020);
      unsupported(g, menu, width, height);
      g.pose().popMatrix();
      return;
    }
    if (menu.state.kind.equals("gui")) {
      // On failure the menu is flagged, so later frames take the unsupported branch, and hidden()
      // applies to it once unsupported menus are turned off.
      try { replay.draw(g, menu, actor, PAD); }
      catch (RuntimeException missing) {
        // The menu can't be replayed here; show the unsupported notice from now on.
        menu.renderUnsupported = true;
        replay.close();
        Wigo.LOG.warn("Vanilla menu couldn't be recreated locally: {}", missing.toString());
        // The new stratum puts the notice above whatever the replay drew before it failed.
        g.nextStratum();
        g.fill(0, 0, width, height, 0xff202020);
        unsupported(g, menu, width, height);
      }
    }
    else if (menu.state.kind.equals("chest")) {
      // The background is built from two slices of the chest texture: the title bar and container
      // rows (17 plus 18 per row), then the 96-unit inventory strip from v 126. With 3 rows, the
      // strip is drawn from y 71 down to 167.
      int top = 17 + menu.state.rows * 18;
      g.blit(RenderPipelines.GUI_TEXTURED, CHEST, 0, 0, 0, 0, WIDTH, top, 256, 256);
      g.blit(RenderPipelines.GUI_TEXTURED, CHEST, 0, top, 0, 126, WIDTH, 96, 256, 256);
      // A null title falls back to the translated chest name. The inventory caption sits 94 units
      // above the bottom.
      g.text(mc.font, menu.state.title == null ? Component.translatable("container.chest").getVisualOrderText()
        : FormattedCharSequence.forward(menu.state.title, net.minecraft.network.chat.Style.EMPTY), 8, 6, 0xff404040, false);
      g.text(mc.font, menu.state.inventoryCaption == null ? Component.translatable("container.inventory").getVisualOrderText()
        : FormattedCharSequence.forward(menu.state.inventoryCaption, net.minecraft.network.chat.Style.EMPTY), 8, height - 94, 0xff404040, false);
    } else {
      g.blit(RenderPipelines.GUI_TEXTURED, INVENTORY, 0, 0, 0, 0, WIDTH, height, 256, 256);
      g.text(mc.font, menu.state.craftingCaption == null ? Component.translatable("container.crafting").getVisualOrderText()
        : FormattedCharSequence.forward(menu.state.craftingCaption, net.minecraft.network.chat.Style.EMPTY), 97, 6, 0xff404040, false);
      // The player model follows the watched player's mouse position.
      InventoryScreen.extractEntityInInventoryFollowsMouse(g, 42, 24, 91, 94, 30, 0.0625f,
        PAD + menu.state.mouseX, PAD + menu.state.mouseY, actor);
    }
    // hovered is a slot index. A negative or out-of-range value draws no highlight and no tooltip.
    int hover = menu.state.hovered;
    if (hover >= 0 && hover < menu.items.length) {
      int[] xy = position(menu, hover);
      g.fill(xy[0], xy[1], xy[0] + 16, xy[1] + 16, 0x80ffffff);
    }
    for (int i = 0; i < menu.items.length; i++) {
      int[] xy = position(menu, i);
      var stack = menu.displayItem(i);
      if (stack.isEmpty()) {
        if (menu.state.kind.equals("inventory")) {
          // Only the inventory kind shows outlines for empty slots: the armor outlines for 5 to 8
          // and the shield outline for 45.
          Identifier icon = i >= 5 && i <= 8 ? ARMOR[i - 5]
            : i == 45 ? InventoryMenu.EMPTY_ARMOR_SLOT_SHIELD : null;
          if (icon != null) g.blitSprite(RenderPipelines.GUI_TEXTURED, icon, xy[0], xy[1], 16, 16);
        }
        continue;
      }
      // The slot index is passed as the item's seed, and the carried item below uses -1.
      g.item(actor, stack, xy[0], xy[1], i);
      g.itemDecorations(mc.font, stack, xy[0], xy[1]);
    }
    long now = System.nanoTime();
    int x = Math.round(menu.mouseX(now)), y = Math.round(menu.mouseY(now));
    g.nextStratum();
    var carried = menu.displayCarried();
    // A tooltip is drawn only when nothing is carried and the hovered slot holds an item, so it
    // never covers the carried item.
    if (carried.isEmpty() && hover >= 0 && hover < menu.items.length && !menu.displayItem(hover).isEmpty()) {
      MenuTooltip.draw(g, menu.displayItem(hover), x, y, width, height);
      g.nextStratum();
    }
    if (!carried.isEmpty()) {
      // The 16-unit item is shifted by 8 each way so that it is centered on the cursor.
      g.item(actor, carried, x - 8, y - 8, -1);
      g.itemDecorations(mc.font, carried, x - 8, y - 8);
    }
    // Draw the watched player's cursor while it is inside the menu.
    if (menu.state.mouseX >= 0 && menu.state.mouseY >= 0 && menu.state.mouseX < width && menu.state.mouseY < height)
      CursorSprites.draw(g, menu.state.cursorStyle, x, y);
    g.pose().popMatrix();
  }

  /** Draws a notice that the menu can't be shown. */
  private static void unsupported(GuiGraphicsExtractor g, RemoteMenu menu, int width, int height) {
    var mc = Minecraft.getInstance();
    // The scene title is used when it isn't blank, otherwise the state's panel name. If both are
    // blank, the generic notice is shown.
    String title = menu.scene != null && !menu.scene.title.isBlank() ? menu.scene.title : menu.state.panel;
    var label = title.isBlank() ? Component.translatable("wigo.unsupported")
      : Component.translatable("wigo.unsupported.named", title);
    // Lines wrap to the menu width minus 16 (at least 16 units), leaving 8-unit margins on each
    // side.
    var lines = mc.font.split(label, Math.max(16, width - 16));
    // The text block is centered vertically but starts at least 8 units from the top. Three lines
    // of height 9 in a 100-unit menu start at (100 - 27) / 2 = 36.
    int y = Math.max(8, (height - lines.size() * mc.font.lineHeight) / 2);
    for (var line : lines) {
      g.text(mc.font, line, 8, y, -1, false);
      y += mc.font.lineHeight;
    }
  }

  /**
   * Maps a slot index to its top-left corner in menu units. For chests, the first rows*9 slots
   * form the container grid, the next 27 the main inventory and the rest the hotbar. For example,
   * with 3 rows, slot 27 maps to (8, 85) and slot 54 to (8, 143).
   */
  public static int[] position(RemoteMenu menu, int slot) {
    if (menu.state.kind.equals("chest")) {
      int chest = menu.state.rows * 9;
      if (slot < chest) return new int[]{8 + slot % 9 * 18, 18 + slot / 9 * 18};
      int i = slot - chest;
      return new int[]{8 + i % 9 * 18, menu.state.rows * 18 + (i < 27 ? 31 + i / 9 * 18 : 89)};
    }
    // Inventory layout: 0 is the crafting result, 1 to 4 the 2x2 grid, 5 to 8 the armor column, 9
    // to 35 the main grid, 36 to 44 the hotbar, and anything from 45 up maps to (77, 62). For
    // example, slot 4 gives (116, 36).
    if (slot == 0) return new int[]{154, 28};
    if (slot < 5) return new int[]{98 + (slot - 1) % 2 * 18, 18 + (slot - 1) / 2 * 18};
    if (slot < 9) return new int[]{8, 8 + (slot - 5) * 18};
    if (slot < 36) return new int[]{8 + (slot - 9) % 9 * 18, 84 + (slot - 9) / 9 * 18};
    if (slot < 45) return new int[]{8 + (slot - 36) * 18, 142};
    return new int[]{77, 62};
  }

  /**
   * Submits each visible panel in the world; blended panels without improved
   * transparency are sorted back to front and uploaded for the classic pass.
   */
  public static void submit(PoseStack pose, LevelRenderState state, SubmitNodeCollector collector) {
    Minecraft mc = Minecraft.getInstance();
    // The lists are cleared first, so a frame that returns early leaves nothing for
    // renderClassicTransparency to draw.
    classicPanels.clear();
    classicDraws.clear();
    if (mc.level == null || !Settings.receiving() || Settings.transparency >= 100) return;
    CameraRenderState camera = state.cameraRenderState;
    for (RemoteMenu menu : WigoClient.menus.values()) {
      Surface surface = surfaces.get(menu.owner);
      if (surface == null || !menu.state.ready || hidden(menu)) continue;
      Player actor = mc.level.getPlayerByUUID(menu.owner);
      if (actor == null) continue;
      if (actor.distanceToSqr(mc.player) > Math.pow(menu.state.distance + 1, 2)) continue;
      // A transparency of 25 gives a base opacity of 0.75. Smooth menus scale that further by the
      // camera fade and the opening fade.
      double opacity = 1 - Settings.transparency / 100.0;
      if (WigoClient.smoothMenus()) {
        opacity *= cameraOpacity(menu, actor, camera) * menu.openingOpacity(System.nanoTime());
      }
      if (opacity <= 0) continue;
      var p = actor.getPosition(camera.cameraEntityPartialTicks);
      double yaw = Math.toRadians(menu.state.yaw);
      boolean sleepingChatPreview = menu.isChatPreview() && actor.isSleeping();
      double forward = sleepingChatPreview ? 0 : SharingRules.PANEL_FORWARD_OFFSET;
      // Chat previews hover lower than menus, and lower still over a sleeping actor.
      double height = menu.isChatPreview() ? sleepingChatPreview ? .45 : 1.05 : 1.55;
      height += Settings.panelOffset / 100.0;
      // The height is adjusted using the mesh from the previous frame's view side, because the
      // current side depends on the panel center, and the center depends on this height.
      height = PanelPlacement.height(mc.level, actor, p, p.x - Math.sin(yaw) * forward,
        p.z + Math.cos(yaw) * forward, height, surface.shape(surface.lastBackView), Settings.panelPitch);
      // Brightness samples the panel center.
      Vec3 center = p.add(-Math.sin(yaw) * forward, height, Math.cos(yaw) * forward);
      // Without auto brightness the ambient level is 15, the top of the block light range.
      int ambient = Settings.autoBrightness
        ? ambientLight(mc.level, new BlockPos((int) Math.floor(center.x), (int) Math.floor(center.y), (int) Math.floor(center.z)))
        : 15;
      int brightness = surface.lighting.update(Settings.autoBrightness, Settings.brightness, ambient, System.nanoTime());
      pose.pushPose();
      // Place the panel in front of the actor, turned to the menu's yaw and
      // tilted by the panel pitch.
      pose.translate(p.x - camera.pos.x - Math.sin(yaw) * forward, p.y - camera.pos.y + height,
        p.z - camera.pos.z + Math.cos(yaw) * forward);
      pose.mulPose(new Matrix4f().rotationY((float) -yaw));
      pose.mulPose(new Matrix4f().rotationX((float) Math.toRadians(Settings.panelPitch)));
      boolean backView = PanelShape.backView(camera.pos.x - center.x, camera.pos.y - center.y,
        camera.pos.z - center.z, menu.state.yaw, Settings.panelPitch);
      PanelShape.Vertex[] shape = surface.shape(backView);
      // An opacity of 0.75 gives an alpha of 191. Anything below 255 switches to the surface's
      // translucent render type.
      int alpha = (int) Math.round(255 * opacity);
      int color = PanelShape.vertexColor(alpha, brightness);
      RenderType type = alpha < 255 ? surface.translucentType : surface.type;
      // Blended panels without improved transparency can't go through the collector. They are
      // queued here, sorted and drawn later in the classic pass.
      if (type.hasBlending() && !mc.gameRenderer.useImprovedTransparency()) {
        classicPanels.add(new ClassicPanel(pose.last().copy(), type, shape, color,
          p.add(-Math.sin(yaw) * forward, height, Math.cos(yaw) * forward).distanceToSqr(camera.pos)));
      } else {
        collector.submitCustomGeometry(pose, type, (entry, vertices) -> vertices(vertices, entry, shape, color));
      }
      pose.popPose();
    }
    if (classicPanels.isEmpty()) return;
    // The buffer gets an initial size of 32768 and is reused across frames.
    if (classicBuffer == null) classicBuffer = new StagedVertexBuffer(() -> "WIGO transparent world panels", 32768);
    // Farthest panels come first, so nearer blended panels are drawn over them.
    classicPanels.sort(Comparator.comparingDouble(ClassicPanel::distance).reversed());
    for (ClassicPanel panel : classicPanels) {
      StagedVertexBuffer.Draw draw = classicBuffer.appendDraw(panel.type.format(),
        panel.type.primitiveTopology(), RenderSystem.getProjectionType().vertexSorting());
      vertices(classicBuffer.getVertexBuilder(draw), panel.pose, panel.shape, panel.color);
      classicBuffer.requestIndexCount(draw);
      // The render type is prepared now, so renderClassicTransparency only has to bind the buffer
      // and draw.
      classicDraws.add(new ClassicDraw(draw, panel.type.prepare()));
    }
    classicBuffer.upload();
    // This tells finishClassicFrame that the buffer has a frame to end.
    classicFrameUploaded = true;
    classicPanels.clear();
  }

  /**
   * Emits one vertex per mesh point, transformed by the pose, all with the same color. The mesh is
   * drawn as quads by the panel pipelines.
   */
  private static void vertices(VertexConsumer vertices, PoseStack.Pose pose, PanelShape.Vertex[] shape, int color) {
    for (var vertex : shape) vertices.addVertex(pose, vertex.x(), vertex.y(), vertex.z())
      .setUv(vertex.u(), vertex.v()).setColor(color);
  }

  /**
   * Returns the raw brightness at the position, in the 0 to 15 light range.
   */
  public static int ambientLight(ClientLevel level, BlockPos pos) {
    return level.getMaxLocalRawBrightness(pos);
  }

  public static void finishClassicFrame() {
    // The name tag layers end their frame every time, but the panel buffer ends its frame only if
    // submit uploaded to it.
    NameTagLayers.endFrame();
    if (classicFrameUploaded) {
      classicFrameUploaded = false;
      classicBuffer.endFrame();
    }
  }

  /** Draws the name tag layers and the panels uploaded by submit into the given pass. */
  public static void renderClassicTransparency(RenderPass pass) {
    NameTagLayers.renderClassic(pass);
    // A draw whose execute info is null is skipped. The finally block empties the list so a draw
    // is never repeated, even if one of them throws.
    if (classicDraws.isEmpty()) return;
    try {
      for (ClassicDraw draw : classicDraws) {
        StagedVertexBuffer.ExecuteInfo execute = classicBuffer.getExecuteInfo(draw.draw);
        if (execute != null) draw.type.drawFromBuffer(execute, pass);
      }
    } finally {
      classicDraws.clear();
    }
  }

  /**
   * Nulling the buffer and the renderer makes the next submit or prepare build them again. The
   * name tag layers also end their frame here.
   */
  public static void close() {
    var mc = Minecraft.getInstance();
    for (var surface : surfaces.values()) {
      surface.replay.close();
      mc.getTextureManager().release(surface.id);
    }
    surfaces.clear();
    classicPanels.clear();
    classicDraws.clear();
    NameTagLayers.endFrame();
    classicFrameUploaded = false;
    if (classicBuffer != null) {
      classicBuffer.close();
      classicBuffer = null;
    }
    if (renderer != null) {
      renderer.close();
      renderer = null;
      renderState = null;
    }
  }

  /**
   * The shared base for every panel pipeline: position, texture and color quads with back-face
   * culling and the mod's menu fragment shader.
   */
  private static RenderPipeline.Builder panelPipeline() {
    return RenderPipeline.builder().withBindGroupLayout(BindGroupLayouts.GLOBALS)
      .withBindGroupLayout(BindGroupLayouts.PROJECTION).withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
      .withBindGroupLayout(BindGroupLayouts.SAMPLER0).withVertexShader("core/position_tex_color")
      .withFragmentShader(Identifier.fromNamespaceAndPath("wigo", "core/menu"))
      .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
      .withPrimitiveTopology(PrimitiveTopology.QUADS).withCull(true);
  }

  /**
   * Both variants test depth with greater-or-equal. The opaque one writes depth and defines
   * WIGO_OPAQUE, while the translucent one skips depth writes and blends premultiplied alpha.
   */
  private static RenderPipeline pipeline(boolean translucent) {
    var cache = translucent ? translucentPipeline : pipeline;
    if (cache == null) {
      var builder = panelPipeline()
        .withLocation(Identifier.fromNamespaceAndPath("wigo", translucent ? "pipeline/menu_translucent" : "pipeline/menu"))
        .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, !translucent));
      if (translucent) {
        builder.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT_PREMULTIPLIED_ALPHA));
      } else {
        builder.withColorTargetState(ColorTargetState.DEFAULT).withShaderDefine("WIGO_OPAQUE");
      }
      cache = builder.build();
      if (translucent) translucentPipeline = cache;
      else pipeline = cache;
    }
    return cache;
  }

  /** Order independent transparency pipelines for translucent panels, built once. */
  private static OitPipelineSet translucentOit() {
    // The three transparency stages share the panel base and differ only in their pipeline
    // locations.
    if (translucentOit == null) translucentOit = OitPipelineSet.builder("wigo_menu", panelPipeline())
      .withDepthBoundsModifier(b -> b.withLocation(Identifier.fromNamespaceAndPath(
        "wigo", "pipeline/menu_oit_depth_bounds")))
      .withTransmittanceModifier(b -> b.withLocation(Identifier.fromNamespaceAndPath(
        "wigo", "pipeline/menu_oit_transmittance")))
      .withAccumulateModifier(b -> b.withLocation(Identifier.fromNamespaceAndPath(
        "wigo", "pipeline/menu_oit_accumulate"))).build();
    return translucentOit;
  }

  /**
   * One per menu owner: an offscreen target at SCALE pixels per unit, registered as a texture
   * under the owner's id, with an opaque and a translucent render type, lighting state and a
   * cached mesh. width and height include the padding.
   */
  private static final class Surface {
    final Identifier id;
    final GuiReplay replay = new GuiReplay();
    final TextureTarget target;
    final RenderType type, translucentType;
    final PanelLighting lighting = new PanelLighting();
    final int height, width;
    final long session;
    private PanelShape.Vertex[] shape;
    private int lastSize = -1, lastCurvature = -1;
    private boolean lastMirroring;
    // The mesh differs for a back view, so switching sides rebuilds it.
    private boolean lastBackView;
    // Reversing the curvature also needs a new mesh.
    private boolean lastReverseCurvature;

    /**
     * Rebuilds the mesh when size, curvature, mirroring, reversal or view side changes. At size
     * 100 one unit is 1/110 block, so a 208-unit-wide surface spans about 1.89 blocks, with a half
     * width of about 0.945.
     */
    PanelShape.Vertex[] shape(boolean backView) {
      if (shape == null || lastSize != Settings.size || lastCurvature != Settings.curvature
        || lastMirroring != Settings.realisticMirroring || lastBackView != backView
        || lastReverseCurvature != Settings.reverseCurvature) {
        lastSize = Settings.size;
        lastCurvature = Settings.curvature;
        lastMirroring = Settings.realisticMirroring;
        float unitSize = 1 / 110.0f * Settings.size / 100.0f;
        lastBackView = backView;
        lastReverseCurvature = Settings.reverseCurvature;
        shape = PanelShape.mesh(width * unitSize / 2, height * unitSize / 2,
          Settings.curvature, Settings.realisticMirroring, backView, Settings.reverseCurvature);
      }
      return shape;
    }

    Surface(UUID owner, int width, int height, long session, boolean chat) {
      this.height = height;
      this.width = width;
      this.session = session;
      id = Identifier.fromNamespaceAndPath("wigo", "menu/" + owner);
      // The texture is SCALE times the surface size, with an 8-bit RGBA color buffer and a 32-bit
      // float depth buffer.
      target = new TextureTarget("WIGO local menu", width * SCALE, height * SCALE,
        com.mojang.renderpearl.api.GpuFormat.RGBA8_UNORM, com.mojang.renderpearl.api.GpuFormat.D32_FLOAT);
      Minecraft.getInstance().getTextureManager().register(id, new SurfaceTexture(target));
      // Chat previews use the translucent pipeline with transparency stages for both types. Menus
      // get an opaque type plus a separate translucent type that share the same texture.
      var setup = RenderSetup.builder(PanelRenderer.pipeline(chat)).withTexture("Sampler0", id);
      if (chat) setup.setOitPipelines(PanelRenderer.translucentOit());
      type = RenderTypeInvoker.wigoCreate("wigo_menu", setup.createRenderSetup());
      translucentType = chat ? type : RenderTypeInvoker.wigoCreate("wigo_menu_translucent",
        RenderSetup.builder(PanelRenderer.pipeline(true)).withTexture("Sampler0", id)
          .setOitPipelines(PanelRenderer.translucentOit()).createRenderSetup());
    }
  }

  /** Exposes the offscreen target's color texture to the texture manager. */
  private static final class SurfaceTexture extends net.minecraft.client.renderer.texture.AbstractTexture {
    private final TextureTarget target;

    SurfaceTexture(TextureTarget target) {
      this.target = target;
      texture = target.getColorTexture();
      textureView = target.getColorTextureView();
      // Nearest filtering keeps the scaled GUI pixels sharp on the panel, and clamping stops the
      // edges from wrapping.
      sampler = RenderSystem.getSamplerCache().getClampToEdge(com.mojang.renderpearl.api.textures.FilterMode.NEAREST);
    }

    @Override
    public void close() {
      // Destroys the offscreen target's buffers along with the texture and clears the fields that
      // point at them.
      target.destroyBuffers();
      texture = null;
      textureView = null;
    }
  }
}
