/*
 * Renders a scene of serialized draw commands, each a JSON array whose slot 0 names the drawing
 * kind, slot 1 holds an optional 3x2 transform and slot 2 an optional scissor rectangle, with
 * kind-specific fields from slot 3 on. draw scales and offsets the whole scene once, then replays
 * the commands in order, each inside its own pose push and optional scissor. Decoded stacks,
 * entities, banner patterns, armor-stand states and map textures are cached per command index and
 * rebuilt only when that command's JSON changes. close releases registered textures and drops the
 * lazily baked models.
 */
package dev.welvelin.client;

import com.google.gson.JsonArray;
import com.mojang.serialization.JsonOps;

import dev.welvelin.StackJson;
import dev.welvelin.mixin.GraphicsInvoker;
import dev.welvelin.protocol.GuiScene;
import dev.welvelin.protocol.MapPalette;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.TextCursorUtils;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.object.banner.BannerFlagModel;
import net.minecraft.client.model.object.book.BookModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.entity.state.ArmorStandRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.material.MapColor;

import org.joml.Matrix3x2f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Replays captured GUI draw commands through vanilla drawers. */
public final class GuiReplay implements AutoCloseable {
	/**
	 * Keyed by command index; each entry remembers the command it was built from, so a changed
	 * command at the same index replaces it.
	 */
	private final Map<Integer, Cached> cache = new HashMap<>();
	/**
	 * Random per instance, so the map texture ids of different replays do not share a path.
	 */
	private final UUID cacheId = UUID.randomUUID();
	/**
	 * Baked on first use by the matching command kind and reused until close.
	 */
	private BookModel book;
	private BannerFlagModel banner;
	private Model.Simple skin;

	/**
	 * Does nothing until the scene is marked ready. The outer push, scale, translate and scissor
	 * are undone by the final finally block even if a command throws, though a throw stops the
	 * remaining commands for that frame.
	 */
	public void draw(GuiGraphicsExtractor g, RemoteMenu menu, Player actor, int margin) {
		GuiScene scene = menu.scene;
		if (scene == null || !scene.ready) return;
		var mc = Minecraft.getInstance();
		g.pose().pushMatrix();
		g.pose().scale(scene.scale(), scene.scale());
		g.pose().translate(-scene.left, -scene.top);
		// Clips to the scene's raw rectangle, rounded to whole units.
		g.enableScissor(Math.round(scene.left), Math.round(scene.top), Math.round(scene.left + scene.rawWidth), Math.round(scene.top + scene.rawHeight));
		JsonArray[] commands = scene.commands();
		// Entries at or beyond the current command count are released before drawing, so a shorter
		// scene frees the map textures of commands that no longer exist.
		for (var iterator = cache.entrySet().iterator(); iterator.hasNext();) {
			var entry = iterator.next();
			if (entry.getKey() >= commands.length) {
				release(entry.getValue());
				iterator.remove();
			}
		}
		try {
			for (int index = 0; index < commands.length; index++) {
				var c = commands[index];
				boolean clipped = !c.get(2).isJsonNull();
				if (clipped) {
					var r = c.get(2).getAsJsonArray();
					// Command-level clip from slot 2, given as four integers; the per-command
					// finally disables it again.
					g.enableScissor(integer(r, 0), integer(r, 1), integer(r, 2), integer(r, 3));
				}
				g.pose().pushMatrix();
				if (!c.get(1).isJsonNull()) {
					var p = c.get(1).getAsJsonArray();
					// Slot 1 holds the six components in the order Matrix3x2f's constructor takes
					// them, multiplied onto the scene transform.
					g.pose().mul(new Matrix3x2f(number(p, 0), number(p, 1), number(p, 2), number(p, 3), number(p, 4), number(p, 5)));
				}
				try {
					switch (c.get(0).getAsString()) {
					case "r" -> g.fillGradient(integer(c, 3), integer(c, 4), integer(c, 5), integer(c, 6), integer(c, 7), integer(c, 8));
					case "t" -> {
						int x = integer(c, 4);
						int y = integer(c, 5);
						int bg = integer(c, 8);
						var text = GuiTextStyles.text(c);
						// A background is drawn only when the top (alpha) byte of bg is nonzero;
						// the box reaches one unit past the text on the left, right and top, and
						// down to y + 9.
						if (bg >>> 24 != 0) g.fill(x - 1, y - 1, x + mc.font.width(text) + 1, y + 9, bg);
						// An eleventh element carries placement: entry 1 is a centre anchor and
						// entry 2 a width limit.
						if (c.size() == 11) {
							var placement = c.get(10).getAsJsonArray();
							float anchor = placement.get(1).getAsFloat();
							int width = mc.font.width(text);
							int limit = placement.get(2).getAsInt();
							// Only over-long text shrinks. Width 200 with limit 100 gives factor
							// 0.5, and the translate of anchor - floor(200 * 0.5 / 2) = anchor -
							// 50 centres the 100-unit scaled text on the anchor. A limit of 0 or 1
							// disables shrinking.
							float factor = limit <= 1 || width <= limit ? 1F : (float) limit / width;
							g.pose().pushMatrix();
							g.pose().translate(anchor - (float) Math.floor(width * factor / 2F), y);
							g.pose().scale(factor, factor);
							g.text(mc.font, text, 0, 0, integer(c, 6), c.get(7).getAsBoolean());
							g.pose().popMatrix();
						} else g.text(mc.font, text, x, y, integer(c, 6), c.get(7).getAsBoolean());
					}
					case "c" -> {
						// Blink phase comes from the time elapsed since slot 8, clamped at zero so
						// a start time ahead of WigoClient.serverTime() counts as no elapsed time.
						if (TextCursorUtils.isCursorVisible(
								Math.max(0L, WigoClient.serverTime() - c.get(8).getAsLong()))) {
							// Slot 6 chooses the insert cursor over the append cursor.
							if (c.get(6).getAsBoolean()) TextCursorUtils.extractInsertCursor(
									g, integer(c, 3), integer(c, 4), integer(c, 5), 10);
							else TextCursorUtils.extractAppendCursor(
									g, mc.font, integer(c, 3), integer(c, 4), integer(c, 5), c.get(7).getAsBoolean());
						}
					}
					// Slots 4-7 give the rectangle, 8-11 the raw UV bounds and 12 the colour.
					case "b" -> blit(g, Identifier.parse(c.get(3).getAsString()), c, 4,
							number(c, 8), number(c, 9), number(c, 10), number(c, 11), integer(c, 12));
					case "a" -> {
						// Slots 9-12 are fractions inside the sprite, mapped onto its atlas UVs by
						// lerp: with U0 0.25 and U1 0.5, a fraction of 0.5 gives 0.375.
						var sprite = ((TextureAtlas) mc.getTextureManager().getTexture(
								Identifier.parse(c.get(3).getAsString()))).getSprite(Identifier.parse(c.get(4).getAsString()));
						blit(g, sprite.atlasLocation(), c, 5, lerp(sprite.getU0(), sprite.getU1(), number(c, 9)),
								lerp(sprite.getU0(), sprite.getU1(), number(c, 10)),
								lerp(sprite.getV0(), sprite.getV1(), number(c, 11)),
								lerp(sprite.getV0(), sprite.getV1(), number(c, 12)), integer(c, 13));
					}
					case "s" -> {
						var id = Identifier.parse(c.get(3).getAsString());
						// A zero in slot 4 selects the shorter sprite blit using slots 8-12;
						// otherwise slots 4-7 are passed as well.
						if (integer(c, 4) == 0) g.blitSprite(RenderPipelines.GUI_TEXTURED, id,
								integer(c, 8), integer(c, 9), integer(c, 10), integer(c, 11), integer(c, 12));
						else g.blitSprite(RenderPipelines.GUI_TEXTURED, id,
								integer(c, 4), integer(c, 5), integer(c, 6), integer(c, 7),
								integer(c, 8), integer(c, 9), integer(c, 10), integer(c, 11), integer(c, 12));
					}
					case "i" -> {
						// Stratum breaks before and after keep the item in a layer of its own
						// relative to neighbouring commands.
						g.nextStratum();
						g.item(actor, item(index, c), integer(c, 4), integer(c, 5), integer(c, 6));
						g.nextStratum();
					}
					case "e" -> {
						var entity = entity(index, c, actor);
						if (entity != null) {
							// Picture-in-picture draws take screen rectangles built by rect rather
							// than the pose stack, so the scale and mouse position are mapped with
							// the same offset, scale and margin; the size is kept at least 1.
							var r = rect(c.get(5).getAsJsonArray(), scene, margin);
							InventoryScreen.extractEntityInInventoryFollowsMouse(g, r[0], r[1], r[2], r[3],
									Math.max(1, Math.round(number(c, 6) * scene.scale())), .0625F,
									margin + (number(c, 7) - scene.left) * scene.scale(),
									margin + (number(c, 8) - scene.top) * scene.scale(), entity);
						}
					}
					case "k" -> {
						if (book == null) book = new BookModel(mc.getEntityModels().bakeLayer(ModelLayers.BOOK));
						var r = rect(c.get(4).getAsJsonArray(), scene, margin);
						g.book(book, Identifier.parse(c.get(3).getAsString()),
								number(c, 5) * scene.scale(), number(c, 6), number(c, 7), r[0], r[1], r[2], r[3]);
					}
					case "n" -> {
						if (banner == null) banner = new BannerFlagModel(mc.getEntityModels().bakeLayer(ModelLayers.STANDING_BANNER_FLAG));
						var cached = cached(index, c);
						// Decoded against the level's registries the first time this command is
						// seen; getOrThrow aborts the frame on data the codec rejects.
						if (cached.value == null) cached.value = BannerPatternLayers.CODEC.parse(
								RegistryOps.create(JsonOps.INSTANCE, mc.level.registryAccess()), c.get(4)).getOrThrow();
						var r = rect(c.get(5).getAsJsonArray(), scene, margin);
						g.bannerPattern(banner, DyeColor.byId(integer(c, 3)), (BannerPatternLayers) cached.value,
								r[0], r[1], r[2], r[3]);
					}
					case "v" -> {
						if (skin == null) skin = new Model.Simple(mc.getEntityModels().bakeLayer(ModelLayers.PLAYER),
								RenderTypes::entityTranslucent);
						var r = rect(c.get(3).getAsJsonArray(), scene, margin);
						// Uses the actor's skin when it is a client player, otherwise the local
						// player's.
						var player = actor instanceof AbstractClientPlayer current ? current : mc.player;
						g.skin(skin, player.getSkin().body().texturePath(), number(c, 4) * scene.scale(),
								number(c, 5), number(c, 6), number(c, 7), r[0], r[1], r[2], r[3]);
					}
					// Both sign kinds always throw, ending this frame's replay after the finally
					// blocks restore pose and scissor.
					case "o" -> throw new IllegalArgumentException("Sign PIP model is unavailable on this version");
					case "l" -> throw new IllegalArgumentException("Legacy sign model is unavailable on this version");
					case "h" -> {
						var cached = cached(index, c);
						if (cached.value == null) {
							// Built once per command with a fixed pose, arms shown and no base
							// plate; the decoded stack is placed by its equippable slot.
							var stand = new ArmorStandRenderState();
							stand.entityType = EntityTypes.ARMOR_STAND;
							stand.showBasePlate = false;
							stand.showArms = true;
							stand.xRot = 25F;
							stand.bodyRot = 210F;
							var stack = StackJson.decode(c.get(3), mc.level.registryAccess());
							var equippable = stack.get(DataComponents.EQUIPPABLE);
							// Stacks without an equippable component, or whose slot is not head,
							// chest, legs or feet, go into the left hand, which also needs its
							// item model state resolved.
							var slot = equippable == null ? EquipmentSlot.OFFHAND : equippable.slot();
							switch (slot) {
							case HEAD -> stand.headEquipment = stack;
							case CHEST -> stand.chestEquipment = stack;
							case LEGS -> stand.legsEquipment = stack;
							case FEET -> stand.feetEquipment = stack;
							default -> {
								stand.leftHandItemStack = stack;
								mc.getItemModelResolver().updateForTopItem(stand.leftHandItemState, stack,
										ItemDisplayContext.THIRD_PERSON_LEFT_HAND, mc.level, null, 0);
							}
							}
							cached.value = stand;
						}
						var r = rect(c.get(4).getAsJsonArray(), scene, margin);
						var t = c.get(6).getAsJsonArray();
						var q = c.get(7).getAsJsonArray();
						// Slot 5 is a scale multiplied by the scene scale, slot 6 a translation,
						// and slot 7 a quaternion in x, y, z, w order.
						g.entity((ArmorStandRenderState) cached.value, number(c, 5) * scene.scale(),
								new Vector3f(number(t, 0), number(t, 1), number(t, 2)),
								new Quaternionf(number(q, 0), number(q, 1), number(q, 2), number(q, 3)), null,
								r[0], r[1], r[2], r[3]);
					}
					case "m" -> {
						var cached = cached(index, c);
						if (cached.value == null) {
							// Each decoded byte is an unsigned packed map colour id written row by
							// row into a strip 128 pixels wide; byte 300 lands at (44, 2).
							byte[] colors = MapPalette.decode(c.get(4).getAsString());
							var texture = new DynamicTexture("WIGO temporary map palette", 128, 32, false);
							for (int i = 0; i < colors.length; i++)
								texture.getPixels().setPixel(i % 128, i / 128, MapColor.getColorFromPackedId(Byte.toUnsignedInt(colors[i])));
							texture.upload();
							// The id joins this instance's cacheId and the command index; release
							// frees it when the entry is replaced, trimmed or closed.
							var id = Identifier.fromNamespaceAndPath("wigo", "map/" + cacheId + "/" + index);
							mc.getTextureManager().register(id, texture);
							cached.value = id;
						}
						int y = integer(c, 3);
						// The 128 by 32 strip is placed at slot 3's y and drawn with the whole
						// texture.
						g.blit((Identifier) cached.value, 0, y, 128, y + 32, 0, 1, 0, 1);
					}
					// 'z' only inserts a stratum break and 'q' draws nothing; any other kind
					// throws.
					case "z" -> g.nextStratum();
					case "q" -> {}
					default -> throw new IllegalArgumentException("Unsupported vanilla drawing");
					}
				} finally {
					// Runs whether or not the command succeeded, keeping each pushMatrix and
					// enableScissor balanced.
					g.pose().popMatrix();
					if (clipped) g.disableScissor();
				}
			}
		} finally {
			g.disableScissor();
			g.pose().popMatrix();
		}
	}

	/**
	 * Decodes slot 3 once per cache entry; later frames reuse the same stack.
	 */
	private ItemStack item(int index, JsonArray command) {
		var cached = cached(index, command);
		if (cached.value == null) cached.value = StackJson.decode(command.get(3), Minecraft.getInstance().level.registryAccess());
		return (ItemStack) cached.value;
	}

	/**
	 * A preview without a type refers to a live entity whose id is in slot 3, and actor is drawn
	 * if that id does not resolve to a living entity. Otherwise a detached entity is built once
	 * and cached. Null is returned when the type is missing or not living; nothing is cached then,
	 * so the next frame tries again.
	 */
	private LivingEntity entity(int index, JsonArray command, Player actor) {
		var mc = Minecraft.getInstance();
		var preview = command.get(4).getAsJsonObject();
		if (!preview.has("type")) {
			var entity = mc.level.getEntity(integer(command, 3));
			return entity instanceof LivingEntity living ? living : actor;
		}
		var cached = cached(index, command);
		if (cached.value == null) {
			EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(preview.get("type").getAsString()));
			var entity = type == null ? null : type.create(mc.level, EntitySpawnReason.LOAD);
			if (!(entity instanceof LivingEntity living)) return null;
			// Each equipment key is a slot name as accepted by EquipmentSlot.byName.
			for (var slot : preview.getAsJsonObject("equipment").entrySet())
				living.setItemSlot(EquipmentSlot.byName(slot.getKey()), StackJson.decode(slot.getValue(), mc.level.registryAccess()));
			if (preview.has("angles")) {
				var angles = preview.getAsJsonArray("angles");
				// Angles are body yaw, pitch, yaw and head yaw; setting the previous-tick fields
				// too keeps interpolation from blending in stale values.
				living.yBodyRot = living.yBodyRotO = number(angles, 0);
				living.setXRot(number(angles, 1));
				living.setYRot(number(angles, 2));
				living.yHeadRot = living.yHeadRotO = number(angles, 3);
			}
			if (preview.has("stand") && living instanceof ArmorStand stand) {
				var flags = preview.getAsJsonArray("stand");
				// Flags are show-arms, then no-base-plate.
				stand.setShowArms(flags.get(0).getAsBoolean());
				stand.setNoBasePlate(flags.get(1).getAsBoolean());
			}
			cached.value = living;
		}
		return (LivingEntity) cached.value;
	}

	/**
	 * Reuses the entry for index only if its stored command is equal as JSON; otherwise the old
	 * value is released and an empty entry takes its place.
	 */
	private Cached cached(int index, JsonArray command) {
		var cached = cache.get(index);
		if (cached == null || !cached.command.equals(command)) {
			if (cached != null) release(cached);
			cached = new Cached(command);
			cache.put(index, cached);
		}
		return cached;
	}

	/**
	 * The four integers from start are passed in the order start, start + 2, start + 1, start + 3.
	 */
	private static void blit(GuiGraphicsExtractor g, Identifier texture, JsonArray c, int start,
			float u0, float u1, float v0, float v1, int color) {
		((GraphicsInvoker) g).wigoBlit(RenderPipelines.GUI_TEXTURED, texture,
				integer(c, start), integer(c, start + 2), integer(c, start + 1), integer(c, start + 3),
				u0, u1, v0, v1, color);
	}

	/**
	 * Maps scene corners to the screen as margin + round((v - left or top) * scale). With left 10,
	 * scale 2 and margin 4, an x of 15 becomes 14.
	 */
	private static int[] rect(JsonArray r, GuiScene scene, int margin) {
		return new int[]{margin + Math.round((number(r, 0) - scene.left) * scene.scale()),
				margin + Math.round((number(r, 1) - scene.top) * scene.scale()),
				margin + Math.round((number(r, 2) - scene.left) * scene.scale()),
				margin + Math.round((number(r, 3) - scene.top) * scene.scale())};
	}
	private static float lerp(float a, float b, float f) { return a + (b - a) * f; }
	private static float number(JsonArray c, int i) { return c.get(i).getAsFloat(); }
	private static int integer(JsonArray c, int i) { return c.get(i).getAsInt(); }

	/**
	 * Only texture ids own registered resources; other cached values are simply dropped.
	 */
	private static void release(Cached cached) {
		if (cached.value instanceof Identifier id)
			Minecraft.getInstance().getTextureManager().release(id);
	}

	/**
	 * The instance can still draw after close, since caches and models are rebuilt lazily.
	 */
	@Override public void close() {
		cache.values().forEach(GuiReplay::release);
		cache.clear();
		book = null;
		banner = null;
		skin = null;
	}

	private static final class Cached {
		final JsonArray command;
		Object value;
		Cached(JsonArray command) { this.command = command; }
	}
}
