/*
 * Records what a vanilla screen draws during one render pass as compact JSON drawing commands, and
 * uploads changed frames to the peer in batched gui payloads. Rendering hooks call begin before
 * the screen renders and end after it. In between, entry points such as rectangle, text, texture,
 * item, map and pip append commands to the current Recorder only while active() holds, and add
 * applies the clip stack, the drawn bounding box and the size limits to each one. end turns the
 * recorder into an immutable Frame, or remembers the screen as failed so that classify reports it
 * unsupported. tick diffs the latest frame against the last fully sent one, queues the resulting
 * messages and drains them a few at a time, while demand, session, resync and reset discard
 * capture state.
 */
package dev.welvelin.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;

import dev.welvelin.StackJson;
import dev.welvelin.Wigo;
import dev.welvelin.mixin.GuiTextAccessor;
import dev.welvelin.mixin.RecipeBookAccessor;
import dev.welvelin.platform.Platform;
import dev.welvelin.protocol.GuiScene;
import dev.welvelin.protocol.MapPalette;
import dev.welvelin.protocol.MirrorState;
import dev.welvelin.protocol.NetworkBatch;
import dev.welvelin.protocol.NetworkSessions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.inventory.SmithingScreen;
import net.minecraft.client.renderer.state.MapRenderState;
import net.minecraft.client.renderer.state.gui.ColoredRectangleRenderState;
import net.minecraft.client.renderer.state.gui.GuiTextRenderState;
import net.minecraft.client.renderer.state.gui.pip.GuiBannerResultRenderState;
import net.minecraft.client.renderer.state.gui.pip.GuiBookModelRenderState;
import net.minecraft.client.renderer.state.gui.pip.GuiEntityRenderState;
import net.minecraft.client.renderer.state.gui.pip.GuiSkinRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fc;

/** Validated vanilla GUI state for a `gui` payload. */
public final class GuiCapture {
	/**
	 * Non-null only between begin and end of one capture pass.
	 */
	private static Recorder recorder;
	/**
	 * Whether the peer currently wants frames for this session; cleared by demand(false), by a new
	 * session and by reset.
	 */
	private static boolean needed;
	/**
	 * Last rich-text flag received through demand; richText() also requires the client's own
	 * setting.
	 */
	private static boolean richText;
	/**
	 * Widget whose rendering is in progress, swapped in and out through widget(); text uses it for
	 * edit-box literals and for centering button labels.
	 */
	private static AbstractWidget currentWidget;
	/**
	 * Default horizontal anchor for rich text, swapped through centered().
	 */
	private static Float centeredAnchor;
	/**
	 * session is -1 when there is none. Resetting revision to 0 makes the next upload revision 1,
	 * and lastCapture holds the System.nanoTime of the last begin for throttling.
	 */
	private static long session = -1, revision, lastCapture;
	/**
	 * The exact screen instance whose last capture threw; classify treats that instance as
	 * unsupported until reset.
	 */
	private static Screen failedScreen;
	/**
	 * latest is the newest finished frame, uploading is the frame whose messages sit in outgoing,
	 * and sent is the frame whose messages have all been handed to the network.
	 */
	private static Frame latest, sent, uploading;
	/**
	 * Messages of the uploading frame not yet sent; tick removes at most four per call.
	 */
	private static final Deque<JsonObject> outgoing = new ArrayDeque<>();
	/**
	 * A nonzero muted makes active() false so nothing is recorded, while a nonzero imageDepth only
	 * suppresses texture, sprite and atlas commands; begin, end and reset zero both.
	 */
	public static int muted, imageDepth;
	/**
	 * Entity and mouse position used by pip to describe the inventory player preview.
	 */
	public static LivingEntity inventoryEntity;
	public static float inventoryMouseX, inventoryMouseY;

	/**
	 * Returns "none", "gui", "unsupported", "chest" or "inventory", and the order of checks
	 * matters. Disabled capture and null come first, then the mod's own screens, gated by menu
	 * setting and server permission. A previously failed instance, a screen class outside the
	 * vanilla screens package (apart from the listed third-party screens), a container with a
	 * non-vanilla menu, or any child widget that is neither vanilla, a loader button, a listed
	 * third-party widget nor a pause-screen extra all give "unsupported".
	 */
	public static String classify(Screen screen) {
		if (screen == null || !Settings.enabled || screen instanceof ObserverPositionScreen) return "none";
		if (WigoLinks.owns(screen)) return Settings.menuEnabled("wigo:settings") && WigoClient.serverAllows("wigo:settings") ? "gui" : "none";
		if (screen == failedScreen || !screen.getClass().getName().startsWith("net.minecraft.client.gui.screens.") && !optifineScreen(screen)) return "unsupported";
		// The video settings screen is refused whenever the platform reports the named mod as
		// loaded.
		if (screen.getClass().getName().endsWith("VideoSettingsScreen") && Platform.get().isModLoaded("sodium")) return "unsupported";
		if (screen instanceof AbstractContainerScreen<?> container && !container.getMenu().getClass().getName().startsWith("net.minecraft."))
			return "unsupported";
		if (screen.children().stream().anyMatch(child -> !child.getClass().getName().startsWith("net.minecraft.")
				&& !loaderDecoration(child) && !optifineWidget(child) && !pauseDecoration(screen, child))) return "unsupported";
		// Only the exact ContainerScreen class with a chest menu counts; subclasses fall through
		// to "gui".
		if (screen.getClass() == ContainerScreen.class && ((ContainerScreen) screen).getMenu() instanceof ChestMenu) return "chest";
		// The inventory shortcut applies only while the recipe book is hidden and the player has
		// no active effects; otherwise the screen is captured as a general gui.
		if (screen.getClass() == InventoryScreen.class && !((RecipeBookAccessor) screen).wigoRecipeBook().isVisible()
				&& Minecraft.getInstance().player.getActiveEffects().isEmpty()) return "inventory";
		return "gui";
	}

	/**
	 * Accepts only the listed third-party class names, and only when their class loader is the one
	 * that loaded Screen; the chat variant must also be a ChatScreen so the later ChatScreen
	 * checks still apply to it.
	 */
	private static boolean optifineScreen(Screen screen) {
		if (screen.getClass().getClassLoader() != Screen.class.getClassLoader()) return false;
		return switch (screen.getClass().getName()) {
			case "net.optifine.gui.GuiChatOF" -> screen instanceof ChatScreen;
			case "net.optifine.gui.GuiAnimationSettingsOF", "net.optifine.gui.GuiDetailSettingsOF",
					"net.optifine.gui.GuiOtherSettingsOF", "net.optifine.gui.GuiPerformanceSettingsOF",
					"net.optifine.gui.GuiQualitySettingsOF", "net.optifine.gui.GuiScreenCapeOF",
					"net.optifine.gui.GuiMessage", "net.optifine.shaders.gui.GuiShaders",
					"net.optifine.shaders.gui.GuiShaderOptions" -> true;
			default -> false;
		};
	}

	/**
	 * Uses the same class-loader check; the listed buttons and sliders are accepted only as
	 * AbstractWidget instances, while the slot list class is accepted as is.
	 */
	private static boolean optifineWidget(Object widget) {
		if (widget.getClass().getClassLoader() != Screen.class.getClassLoader()) return false;
		return switch (widget.getClass().getName()) {
			case "net.optifine.gui.GuiButtonOF", "net.optifine.gui.GuiScreenButtonOF",
					"net.optifine.shaders.gui.GuiButtonDownloadShaders",
					"net.optifine.shaders.gui.GuiButtonEnumShaderOption",
					"net.optifine.shaders.gui.GuiButtonShaderOption",
					"net.optifine.shaders.gui.GuiSliderShaderOption" ->
					widget instanceof AbstractWidget;
			case "net.optifine.shaders.gui.GuiSlotShaders" -> true;
			default -> false;
		};
	}

	/**
	 * Uses the stripped title, then the simple class name (empty for anonymous classes), then the
	 * full class name, cut to MAX_TITLE_CHARS; a title of "  Options " yields "Options".
	 */
	public static String panelName(Screen screen) {
		if (screen == null) return "";
		String name = screen.getTitle().getString().strip();
		if (name.isEmpty()) name = screen.getClass().getSimpleName();
		if (name.isEmpty()) name = screen.getClass().getName();
		return name.length() <= MirrorState.MAX_TITLE_CHARS ? name : name.substring(0, MirrorState.MAX_TITLE_CHARS);
	}

	/**
	 * True only when the peer asked for rich text and the local client also allows it.
	 */
	public static boolean richText() { return richText && WigoClient.richText(); }
	/**
	 * Both swap helpers return the previous value so that nested callers can restore it
	 * afterwards.
	 */
	public static AbstractWidget widget(AbstractWidget widget) { AbstractWidget old = currentWidget; currentWidget = widget; return old; }
	public static Float centered(Float anchor) { Float old = centeredAnchor; centeredAnchor = anchor; return old; }

	/**
	 * Uses the client's own rich-text setting as the requested mode.
	 */
	public static void demand(long wantedSession, boolean value) {
		demand(wantedSession, value, WigoClient.richText());
	}

	/**
	 * Requests for any session other than the current one are ignored. A change in rich mode
	 * triggers resync so that the next upload is a full one, and the flag is also stored on the
	 * peer record of the current connection. Turning capture off drops the queue, all frames and
	 * the revision counter.
	 */
	public static void demand(long wantedSession, boolean value, boolean rich) {
		if (wantedSession != WigoClient.currentSession()) return;
		boolean changed = richText != rich;
		richText = rich;
		var connection = Minecraft.getInstance().getConnection();
		if (connection != null) {
			var peer = NetworkSessions.peer(connection.getConnection());
			if (peer != null) peer.richSource = rich;
		}
		if (changed) resync();
		needed = value;
		if (!needed) {
			outgoing.clear();
			uploading = sent = latest = null;
			revision = 0;
		}
	}
	public static boolean wanted() { return needed; }
	/**
	 * Calling again with the same id does nothing; a new id discards all per-session state,
	 * including a capture in progress.
	 */
	public static void session(long next) {
		if (session == next) return;
		session = next; needed = false; revision = 0; outgoing.clear();
		uploading = sent = latest = null; recorder = null;
	}
	/**
	 * Keeps latest, so the next tick uploads it again as a full frame starting at revision 1,
	 * because sent is null.
	 */
	public static void resync() { revision = 0; uploading = sent = null; outgoing.clear(); }
	/**
	 * Returns to the initial state, also forgetting the failed screen and the capture throttle.
	 */
	public static void reset() {
		session = -1; needed = false; failedScreen = null; lastCapture = revision = 0;
		uploading = sent = latest = null; outgoing.clear(); recorder = null;
		currentWidget = null; centeredAnchor = null; imageDepth = muted = 0;
	}

	/**
	 * Starts a capture at most once every 45 ms, and only for screens classified "gui" whose menu
	 * id is allowed both locally and by the server; each capture gets a fresh Recorder.
	 */
	public static void begin(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		if (!Settings.sharing() || !needed || !classify(screen).equals("gui")
				|| System.nanoTime() - lastCapture < 45_000_000) return;
		String id = MenuIds.of(screen, "gui");
		if (!Settings.menuEnabled(id) || !WigoClient.serverAllows(id)) return;
		recorder = new Recorder(screen, graphics);
		imageDepth = muted = 0;
		lastCapture = System.nanoTime();
	}

	/**
	 * Detaches the recorder and clears the per-pass fields before finishing, so capture is idle
	 * even if finish throws. On failure the screen instance is remembered so classify refuses it,
	 * and latest is dropped so tick has nothing to send.
	 */
	public static void end() {
		if (recorder == null) return;
		Recorder current = recorder;
		recorder = null; currentWidget = null; centeredAnchor = null; imageDepth = muted = 0;
		try {
			latest = current.finish();
		} catch (RuntimeException invalid) {
			failedScreen = current.screen;
			latest = null; outgoing.clear();
			Wigo.LOG.debug("Vanilla GUI unsupported: {}", invalid.toString());
		}
	}

	public static boolean active() { return recorder != null && muted == 0; }
	/**
	 * canvas and finish both read this view, so a capture must have it set before end; otherwise
	 * finish throws and the screen is marked failed.
	 */
	public static void layout(GuiLayout view) { if (recorder != null) recorder.view = view; }

	/**
	 * Null when not capturing, before a layout is set, or on the chat screen.
	 */
	public static ScreenRectangle tooltipCanvas() {
		return active() && recorder.view != null && !(recorder.screen instanceof ChatScreen) ? recorder.canvas() : null;
	}

	/**
	 * Meant for try-with-resources: the outermost overlay emits one "z" layer command, and while
	 * any overlay is open the drawn commands do not widen the frame's bounds. It is a no-op handle
	 * when idle.
	 */
	public static Overlay overlay() { return new Overlay(recorder); }
	public static final class Overlay implements AutoCloseable {
		private final Recorder owner;
		private Overlay(Recorder owner) { this.owner = owner; if (owner != null && owner.overlays++ == 0) layer(); }
		public void close() { if (owner != null) owner.overlays--; }
	}

	/**
	 * Runs the operation only while active; a runtime exception marks the capture failed instead
	 * of propagating, so end discards the frame.
	 */
	public static void record(Runnable operation) {
		if (!active()) return;
		try {
			operation.run();
		} catch (RuntimeException invalid) {
			fail();
		}
	}

	public static boolean fabricPageButton(Object widget) {
		return widget.getClass().getName().equals(
				"net.fabricmc.fabric.impl.client.creativetab.FabricCreativeGuiComponents$CreativeModeTabButton");
	}

	/**
	 * Recognizes the creative-tab page button and the mods buttons added by the listed loaders by
	 * exact class name.
	 */
	public static boolean loaderDecoration(Object widget) {
		String name = widget.getClass().getName();
		return fabricPageButton(widget)
				|| name.equals("net.neoforged.neoforge.client.gui.widget.ModsButton")
				|| name.equals("net.minecraftforge.client.gui.widget.ModsButton");
	}

	/**
	 * A vanilla widget that contains other widgets matches if any nested widget matches. Otherwise
	 * the widget matches only when its message is translatable with one of the standard pause-menu
	 * keys; literal messages never match.
	 */
	public static boolean pauseWidget(AbstractWidget widget) {
		if (widget.getClass().getName().startsWith("net.minecraft.")
				&& widget instanceof ContainerEventHandler container
				&& container.children().stream().anyMatch(child -> child instanceof AbstractWidget nested && pauseWidget(nested)))
			return true;
		var component = widget.getMessage();
		if (!(component.getContents() instanceof TranslatableContents translated)) return false;
		return switch (translated.getKey()) {
			case "menu.returnToGame", "gui.advancements", "gui.stats", "menu.sendFeedback", "menu.feedback",
					"menu.reportBugs", "menu.options", "options.worldOptions.button",
					"menu.multiplayerOptions.button", "menu.shareToLan", "menu.returnToMenu",
					"menu.disconnect", "menu.savingLevel", "menu.playerReporting", "gui.socialInteractions",
					"gui.friends.open", "menu.game", "menu.paused" -> true;
			default -> false;
		};
	}

	/**
	 * True for widgets on a pause screen that are not standard pause entries, which lets classify
	 * tolerate them.
	 */
	public static boolean pauseDecoration(Screen screen, Object child) {
		return screen instanceof PauseScreen && child instanceof AbstractWidget widget && !pauseWidget(widget);
	}

	/**
	 * Checks against the screen being captured; false when no capture is running.
	 */
	public static boolean pauseDecoration(Object widget) {
		return recorder != null && pauseDecoration(recorder.screen, widget);
	}

	/**
	 * A pause screen qualifies only when the named mod is loaded and at least one standard pause
	 * widget is present.
	 */
	public static boolean isolatedPause(Screen screen) {
		return screen instanceof PauseScreen && Platform.get().isModLoaded("essential")
				&& screen.children().stream().anyMatch(child -> child instanceof AbstractWidget widget && pauseWidget(widget));
	}

	/**
	 * Renders only the visible standard pause widgets. The title is drawn centered at y 40 unless
	 * one of those widgets already shows the same text, and deferred elements such as tooltips are
	 * drawn last.
	 */
	public static void pauseContents(Screen screen, GuiGraphicsExtractor graphics, int x, int y, float delta) {
		boolean title = false;
		for (GuiEventListener child : screen.children())
			if (child instanceof AbstractWidget widget && widget.visible && pauseWidget(widget)) {
				widget.extractRenderState(graphics, x, y, delta);
				title |= widget.getMessage().equals(screen.getTitle());
			}
		if (!title) graphics.centeredText(Minecraft.getInstance().font, screen.getTitle(), screen.width / 2, 40, -1);
		graphics.extractDeferredElements(x, y, delta);
	}

	public static void fail() { if (recorder != null) recorder.failed = true; }

	/**
	 * A new upload starts only once the queue is empty and latest differs from sent, so a frame
	 * that changes during an upload waits for that upload to drain. The previous commands are
	 * passed along for diffing, and sent == null requests a full frame.
	 */
	public static void tick() {
		if (!needed || latest == null || !Settings.sharing() || !Platform.get().canSendGui()) return;
		if (outgoing.isEmpty() && !latest.same(sent)) {
			uploading = latest;
			outgoing.addAll(GuiScene.messages(session, ++revision, new JsonPrimitive(uploading.title),
					uploading.rect, uploading.commands, sent == null ? new JsonArray[0] : sent.commands,
					uploading.carried, sent == null, WigoClient.compactMode(), WigoClient.packetTemplates()));
			// Marks literal titles, and lists in literalChanges those literal command indices that
			// appear as keys in the packet's changes object.
			for (JsonObject packet : outgoing) {
				if (uploading.literalTitle && packet.has("title")) packet.addProperty("literalTitle", true);
				if (packet.has("changes")) {
					JsonArray literals = new JsonArray();
					for (int index : uploading.literals)
						if (packet.getAsJsonObject("changes").has(Integer.toString(index))) literals.add(index);
					if (!literals.isEmpty()) packet.add("literalChanges", literals);
				}
			}
		}
		// At most four packets leave per tick, and the rest stay queued for later ticks.
		for (int i = 0; i < 4 && !outgoing.isEmpty(); i++) NetworkBatch.send(WigoClient.guiPayload(outgoing.removeFirst().toString()));
		// A frame becomes sent only after its last message is handed over.
		if (outgoing.isEmpty() && uploading != null) { sent = uploading; uploading = null; }
	}

	/**
	 * Maps a screen point through the frame's pointer map, makes it relative to the frame origin,
	 * then scales it. For an origin of (100,50), a scale of 0.5 and a mapped point of (300,250),
	 * the result is (100,100). Without a frame the result is (-16,-16).
	 */
	public static float[] pointer(float x, float y) {
		if (latest == null) return new float[] { -16, -16 };
		float[] point = latest.pointer.point(x, y);
		return new float[] {
				(point[0] - latest.rect.get(0).getAsFloat()) * latest.scale(),
				(point[1] - latest.rect.get(1).getAsFloat()) * latest.scale()
		};
	}

	/**
	 * Commands have the layout [kind, pose, clip, values...]. An identity pose is written as null,
	 * and any other pose as m00,m01,m10,m11,m20,m21. A clip is written as left,top,right,bottom.
	 */
	public static JsonArray command(String kind, Matrix3x2fc pose, ScreenRectangle clip, Object... values) {
		JsonArray command = new JsonArray();
		command.add(kind);
		if (pose == null || pose.m00() == 1 && pose.m11() == 1 && pose.m01() == 0 && pose.m10() == 0
				&& pose.m20() == 0 && pose.m21() == 0) command.add(JsonNull.INSTANCE);
		else command.add(array(pose.m00(), pose.m01(), pose.m10(), pose.m11(), pose.m20(), pose.m21()));
		command.add(clip == null ? JsonNull.INSTANCE
				: array(clip.left(), clip.top(), clip.right(), clip.bottom()));
		for (Object value : values) command.add(json(value));
		return command;
	}

	public static JsonArray array(Object... values) {
		JsonArray result = new JsonArray();
		for (Object value : values) result.add(json(value));
		return result;
	}

	/**
	 * Floating values are rounded to multiples of 1/65536, so 0.3 becomes 19661/65536. Any other
	 * type throws, which record or end turn into a failed capture.
	 */
	private static JsonElement json(Object v) {
		if (v == null) return JsonNull.INSTANCE;
		if (v instanceof JsonElement j) return j;
		if (v instanceof String s) return new JsonPrimitive(s);
		if (v instanceof Boolean b) return new JsonPrimitive(b);
		if (v instanceof Number n) return new JsonPrimitive(n instanceof Float || n instanceof Double
				? Math.round(n.doubleValue() * 65536.0) / 65536.0 : n);
		throw new IllegalArgumentException("Drawing value");
	}

	/**
	 * Skips fills that cover the screen to within 4 pixels in both directions, for example a
	 * 476x266 fill on a 480x270 screen.
	 */
	public static void rectangle(ColoredRectangleRenderState r) {
		if (!active()) return;
		if (r.bounds() != null && r.bounds().width() >= recorder.screen.width - 4 && r.bounds().height() >= recorder.screen.height - 4) return;
		add(command("r", r.pose(), r.scissorArea(), r.x0(), r.y0(), r.x1(), r.y1(), r.col1(), r.col2()), r.bounds());
	}

	/**
	 * Flattening stops once the plain text grows past 2048 characters, because the visitor returns
	 * false.
	 */
	public static void text(GuiTextRenderState state) {
		if (!active()) return;
		GuiTextAccessor accessor = (GuiTextAccessor) state;
		StringBuilder plain = new StringBuilder();
		accessor.wigoText().accept((index, style, codepoint) -> {
			plain.appendCodePoint(codepoint);
			return plain.length() <= 2048;
		});
		JsonArray command = command("t", state.pose, state.scissor, plain.toString(),
				accessor.wigoX(), accessor.wigoY(), accessor.wigoColor(), accessor.wigoShadow(),
				accessor.wigoBackground());
		GuiTextStyles.add(command, accessor.wigoText());
		// On the mod's own screens, outside overlays, text gets a contrast adjustment that depends
		// on whether it belongs to a button, slider or edit box.
		if (recorder.screen instanceof WigoScreen && recorder.overlays == 0)
			GuiTextStyles.wigoContrast(command, currentWidget instanceof AbstractButton
					|| currentWidget instanceof AbstractSliderButton || currentWidget instanceof EditBox);
		// Edit-box contents and text of literal provenance stay as plain strings, and their
		// command indices are recorded.
		boolean literal = currentWidget instanceof EditBox || TextProvenance.literal(accessor.wigoText());
		// In rich mode the plain string at index 3 is replaced by a reference. When the style list
		// at index 9 holds one entry, the first field of that entry is replaced as well.
		if (richText() && !literal) {
			var reference = TextProvenance.reference(accessor.wigoText());
			if (reference != null && reference.toString().length() <= 2048) {
				command.set(3, reference);
				if (command.size() == 10 && command.get(9).getAsJsonArray().size() == 1)
					command.get(9).getAsJsonArray().get(0).getAsJsonArray().set(0, reference.deepCopy());
			}
			int measured = Minecraft.getInstance().font.width(accessor.wigoText());
			Float anchor = centeredAnchor; int available = 0;
			// A button label counts as centered when it lies within 2 pixels of the centered
			// position and fits in width-6. For x=100, width=200 and a measured width of 60, the
			// expected x is 170; text drawn at 171 gets anchor 200 and 192 available pixels.
			if (currentWidget instanceof AbstractButton || currentWidget instanceof AbstractSliderButton) {
				AbstractWidget w = currentWidget;
				if (Math.abs(accessor.wigoX() - (w.getX() + w.getWidth() / 2 - measured / 2)) <= 2
						&& measured <= w.getWidth() - 6) {
					anchor = (float) (w.getX() + w.getWidth() / 2); available = w.getWidth() - 8;
				}
			}
			if (anchor != null) {
				// Pads index 9 with null so that the anchor array always lands at index 10.
				if (command.size() == 9) command.add(JsonNull.INSTANCE);
				command.add(array(0, anchor, Math.max(1, available)));
			}
		}
		// The literal index is recorded only if add actually kept the command, since clipping or
		// failure can drop it.
		int index = recorder.commands.size();
		add(command, state.bounds());
		if (literal && recorder.commands.size() > index) recorder.literals.add(index);
	}

	/**
	 * An insert caret is 1 pixel wide and an overwrite caret 6 pixels; both are 10 tall.
	 */
	public static void caret(GuiGraphicsExtractor graphics, int x, int y, int color, boolean insert, boolean shadow, long epoch) {
		if (!active()) return;
		add(command("c", graphics.pose(), recorder.clip(), x, y, color, insert, shadow, epoch),
				bounds(graphics.pose(), x, y, x + (insert ? 1 : 6), y + 10));
	}

	public static void item(GuiGraphicsExtractor g, ItemStack stack, int x, int y, int seed) {
		if (!active()) return;
		if (stack.isEmpty()) return;
		add(command("i", g.pose(), recorder.clip(), StackJson.encode(stack,
						Minecraft.getInstance().level.registryAccess()), x, y, seed),
					bounds(g.pose(), x, y, x + 16, y + 16));
	}

	/**
	 * A namespace outside minecraft (other than the mod's icons) fails the capture, and menu
	 * background and separator textures are dropped. If the UVs fall within a sprite resolved
	 * earlier in this pass, within a tolerance of 1e-4, the command is emitted as an atlas command
	 * with sprite-relative UVs: for sprite u from 0.25 to 0.5, u0=0.3125 becomes 0.25. Otherwise a
	 * raw "b" command is emitted.
	 */
	public static void texture(GuiGraphicsExtractor g, Identifier texture, int x0, int y0, int x1, int y1,
			float u0, float u1, float v0, float v1, int color) {
		if (!active() || imageDepth != 0) return;
		if (!texture.getNamespace().equals("minecraft") && !GuiScene.isWigoIcon(texture.toString())) { fail(); return; }
		if (Set.of("textures/gui/menu_background.png", "textures/gui/inworld_menu_background.png",
				"textures/gui/menu_list_background.png", "textures/gui/inworld_menu_list_background.png",
				"textures/gui/header_separator.png", "textures/gui/inworld_header_separator.png",
				"textures/gui/footer_separator.png", "textures/gui/inworld_footer_separator.png")
				.contains(texture.getPath())) return;
		for (TextureAtlasSprite sprite : recorder.sprites) {
			if (sprite.atlasLocation().equals(texture) && u0 >= sprite.getU0() - 1.0E-4
					&& u1 <= sprite.getU1() + 1.0E-4 && v0 >= sprite.getV0() - 1.0E-4
					&& v1 <= sprite.getV1() + 1.0E-4) {
				add(command("a", g.pose(), recorder.clip(), texture.toString(), sprite.contents().name().toString(),
								x0, y0, x1, y1, (u0 - sprite.getU0()) / (sprite.getU1() - sprite.getU0()),
								(u1 - sprite.getU0()) / (sprite.getU1() - sprite.getU0()),
								(v0 - sprite.getV0()) / (sprite.getV1() - sprite.getV0()),
								(v1 - sprite.getV0()) / (sprite.getV1() - sprite.getV0()), color),
						bounds(g.pose(), x0, y0, x1, y1));
				return;
			}
		}
		add(command("b", g.pose(), recorder.clip(), texture.toString(), x0, y0, x1, y1, u0, u1, v0, v1, color),
				bounds(g.pose(), x0, y0, x1, y1));
	}

	public static void sprite(GuiGraphicsExtractor g, Identifier id, int sourceWidth, int sourceHeight, int u, int v,
			int x, int y, int width, int height, int color) {
		if (!active() || imageDepth != 0) return;
		if (!id.getNamespace().equals("minecraft")) { fail(); return; }
		add(command("s", g.pose(), recorder.clip(), id.toString(), sourceWidth, sourceHeight,
						u, v, x, y, width, height, color), bounds(g.pose(), x, y, x + width, y + height));
	}

	/**
	 * Keeps at most 128 resolved sprites per capture.
	 */
	public static void resolvedSprite(TextureAtlasSprite sprite) {
		if (active() && recorder.sprites.size() < 128) recorder.sprites.add(sprite);
	}

	/**
	 * Turns pixel regions into fractions of the source size, so sw=256, u=64 and w=32 give 0.25 to
	 * 0.375; a zero size yields the full range from 0 to 1.
	 */
	public static void atlas(GuiGraphicsExtractor g, TextureAtlasSprite sprite, int sw, int sh,
			int u, int v, int x, int y, int w, int h, int color) {
		if (!active() || imageDepth != 0) return;
		if (!sprite.atlasLocation().getNamespace().equals("minecraft")
				|| !sprite.contents().name().getNamespace().equals("minecraft")) { fail(); return; }
		add(command("a", g.pose(), recorder.clip(), sprite.atlasLocation().toString(),
						sprite.contents().name().toString(), x, y, x + w, y + h,
						sw == 0 ? 0 : u / (float) sw, sw == 0 ? 1 : (u + w) / (float) sw,
						sh == 0 ? 0 : v / (float) sh, sh == 0 ? 1 : (v + h) / (float) sh, color),
					bounds(g.pose(), x, y, x + w, y + h));
	}

	/**
	 * Keyed by the identity of the render state, because map later looks up that same object.
	 */
	public static void mapPrepared(MapRenderState state, MapItemSavedData data) {
		if (active()) recorder.maps.put(state, data);
	}

	/**
	 * Fails when the state was not prepared in this pass. The map is sent as four strips of 32
	 * rows of 128 pixels, each starting at tile*4096 in the color array; tile 2 starts at offset
	 * 8192 and covers y 64 to 96.
	 */
	public static void map(GuiGraphicsExtractor g, MapRenderState state) {
		if (!active()) return;
		MapItemSavedData data = recorder.maps.get(state);
		if (data == null) { fail(); return; }
		for (int tile = 0; tile < 4; tile++)
			add(command("m", g.pose(), recorder.clip(), tile * 32,
							MapPalette.encode(data.colors, tile * 128 * 32)),
					bounds(g.pose(), 0, tile * 32, 128, (tile + 1) * 32));
		for (MapRenderState.MapDecorationRenderState decoration : state.decorations) {
			if (!decoration.renderOnFrame) continue;
			// Centers the decoration at x/2+64, rotates it by rot*22.5 degrees and scales by 4, so
			// the icon fills a -1 to 1 quad.
			Matrix3x2f pose = new Matrix3x2f(g.pose()).translate(decoration.x / 2f + 64, decoration.y / 2f + 64)
					.rotate(0.017453292F * decoration.rot * 360.0F / 16.0F).scale(4).translate(-0.125F, 0.125F);
			if (decoration.atlasSprite != null) {
				TextureAtlasSprite sprite = decoration.atlasSprite;
				add(command("a", pose, recorder.clip(), sprite.atlasLocation().toString(), sprite.contents().name().toString(),
							-1, -1, 1, 1, 0, 1, 1, 0, -1), bounds(pose, -1, -1, 1, 1));
			}
			if (decoration.name != null) {
				String name = decoration.name.getString();
				int width = Minecraft.getInstance().font.width(name);
				// Names are scaled to fit 25 pixels and never above 2/3; a 50 pixel name gets 0.5.
				// They are centered under the icon, 4 units below its center.
				float scale = Math.clamp(25 / (float) Math.max(1, width), 0, 2 / 3f);
				pose.set(g.pose()).translate(decoration.x / 2f + 64 - width * scale / 2, decoration.y / 2f + 68).scale(scale);
				add(command("t", pose, recorder.clip(), name, 0, 0, -1, false, Integer.MIN_VALUE),
						bounds(pose, 0, 0, width, 9));
			}
		}
	}

	/**
	 * Works even while muted, keeping the stack balanced with unscissor. Each push is the
	 * intersection with the current clip, or an empty rectangle when they do not overlap, so
	 * everything inside it is clipped away.
	 */
	public static void scissor(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1) {
		if (recorder == null) return;
		ScreenRectangle r = bounds(g.pose(), x0, y0, x1, y1), previous = recorder.clip();
		recorder.clips.push(previous == null ? r : Objects.requireNonNullElse(previous.intersection(r), new ScreenRectangle(0, 0, 0, 0)));
	}
	public static void unscissor() { if (recorder != null && !recorder.clips.isEmpty()) recorder.clips.pop(); }

	public static void pip(PictureInPictureRenderState state) {
		if (!active()) return;
		JsonArray rect = array(state.x0(), state.y0(), state.x1(), state.y1()), command;
		// Describes the inventory preview by entity id. When the level no longer maps that id to
		// this entity, the entity type and non-empty equipment are embedded as well.
		if (state instanceof GuiEntityRenderState entityState && inventoryEntity != null) {
			JsonObject preview = new JsonObject();
			if (inventoryEntity.level().getEntity(inventoryEntity.getId()) != inventoryEntity) {
				preview.addProperty("type", BuiltInRegistries.ENTITY_TYPE.getKey(inventoryEntity.getType()).toString());
				JsonObject equipment = new JsonObject();
				for (EquipmentSlot slot : EquipmentSlot.values()) {
					ItemStack stack = inventoryEntity.getItemBySlot(slot);
					if (!stack.isEmpty())
						equipment.add(slot.getSerializedName(), StackJson.encode(stack,
								Minecraft.getInstance().level.registryAccess()));
				}
				preview.add("equipment", equipment);
			}
			command = command("e", null, state.scissorArea(), inventoryEntity.getId(),
					preview, rect, entityState.scale(), inventoryMouseX, inventoryMouseY);
		} else if (state instanceof GuiEntityRenderState smithingState
				&& recorder.screen instanceof SmithingScreen smithing) {
			command = command("h", null, state.scissorArea(),
					StackJson.encode(smithing.getMenu().getSlot(3).getItem(),
							Minecraft.getInstance().level.registryAccess()), rect, smithingState.scale(),
					array(smithingState.translation().x(), smithingState.translation().y(), smithingState.translation().z()),
					array(smithingState.rotation().x(), smithingState.rotation().y(), smithingState.rotation().z(), smithingState.rotation().w()));
		} else if (state instanceof GuiBookModelRenderState book) {
			command = command("k", null, state.scissorArea(), book.texture().toString(), rect,
					book.scale(), book.open(), book.flip());
		} else if (state instanceof GuiBannerResultRenderState banner) {
			JsonElement patterns = BannerPatternLayers.CODEC.encodeStart(RegistryOps.create(JsonOps.INSTANCE,
					Minecraft.getInstance().level.registryAccess()), banner.resultBannerPatterns()).getOrThrow();
			command = command("n", null, state.scissorArea(), banner.baseColor().getId(), patterns, rect);
		} else if (state instanceof GuiSkinRenderState skin) {
			command = command("v", null, state.scissorArea(), rect, skin.scale(),
					skin.rotationX(), skin.rotationY(), skin.pivotY());
		} else { fail(); return; }
		add(command, state.bounds());
	}

	public static void layer() { if (active()) add(command("z", null, null, 0), null); }
	/**
	 * Draws a translucent 96x18 box holding the first 10 code points of the draft as literal text,
	 * then a "q" command with the full draft; cutting by code points keeps surrogate pairs intact.
	 */
	public static void chat(String draft) {
		if (!active()) return;
		int count = draft.codePointCount(0, draft.length());
		String preview = draft.substring(0, draft.offsetByCodePoints(0, Math.min(10, count)));
		add(command("r", null, null, 0, 0, 96, 18, 0x50000000, 0x50000000), new ScreenRectangle(0, 0, 96, 18));
		int index = recorder.commands.size();
		add(command("t", null, null, preview, 5, 5, -1, false, 0), new ScreenRectangle(0, 0, 96, 18));
		if (recorder.commands.size() > index) recorder.literals.add(index);
		add(command("q", null, null, draft), null);
	}

	/**
	 * Bounds are clipped and empty results dropped, and they widen the frame's box only outside
	 * overlays. Exceeding the command or character limits marks the capture failed, which makes
	 * finish throw.
	 */
	private static void add(JsonArray command, ScreenRectangle bounds) {
		if (recorder == null || recorder.failed) return;
		if (bounds != null) {
			ScreenRectangle clip = recorder.clip();
			if (clip != null) bounds = bounds.intersection(clip);
			if (bounds == null || bounds.width() <= 0 || bounds.height() <= 0) return;
			if (recorder.overlays == 0) {
				recorder.left = Math.min(recorder.left, bounds.left()); recorder.top = Math.min(recorder.top, bounds.top());
				recorder.right = Math.max(recorder.right, bounds.right()); recorder.bottom = Math.max(recorder.bottom, bounds.bottom());
			}
		}
		recorder.commands.add(command); recorder.chars += command.toString().length();
		if (recorder.commands.size() > GuiScene.MAX_COMMANDS || recorder.chars > GuiScene.MAX_SCENE_CHARS) recorder.failed = true;
	}

	/**
	 * Normalizes reversed corners before transforming the rectangle by the pose.
	 */
	private static ScreenRectangle bounds(Matrix3x2fc pose, int x0, int y0, int x1, int y1) {
		return new ScreenRectangle(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0),
				Math.abs(y1 - y0)).transformAxisAligned(pose);
	}

	/**
	 * Holds everything gathered during one capture pass; begin creates it and end consumes it.
	 */
	private static final class Recorder {
		final Screen screen;
		final GuiGraphicsExtractor graphics;
		/**
		 * Insertion-ordered indices of commands whose text must stay literal.
		 */
		final Set<Integer> literals = new LinkedHashSet<>();
		final List<JsonArray> commands = new ArrayList<>();
		final List<TextureAtlasSprite> sprites = new ArrayList<>();
		final Deque<ScreenRectangle> clips = new ArrayDeque<>();
		final Map<MapRenderState, MapItemSavedData> maps = new IdentityHashMap<>();
		/**
		 * MAX_VALUE in left means nothing visible has been drawn yet.
		 */
		int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
		int chars;
		boolean failed;
		int overlays;
		GuiLayout view;
		Recorder(Screen screen, GuiGraphicsExtractor graphics) { this.screen = screen; this.graphics = graphics; }
		ScreenRectangle clip() { return clips.peek(); }
		/**
		 * Starts at the layout origin and is at least WIDTH by HEIGHT, expanded to include the
		 * drawn box. With a layout left of 10 and a drawn box from 5 to 400, x is 5 and the width
		 * is the larger of WIDTH and 395.
		 */
		ScreenRectangle canvas() {
			if (left == Integer.MAX_VALUE) return new ScreenRectangle(view.left(), view.top(), GuiLayout.WIDTH, GuiLayout.HEIGHT);
			int x = Math.min(view.left(), left), y = Math.min(view.top(), top);
			return new ScreenRectangle(x, y, Math.max(GuiLayout.WIDTH, right - x), Math.max(GuiLayout.HEIGHT, bottom - y));
		}
		/**
		 * Throws when the capture failed or drew nothing, and validates every command. Chat frames
		 * use the tight drawn box, at least 1x1, and a title counts as literal when it is not
		 * translatable.
		 */
		Frame finish() {
			if (failed || left == Integer.MAX_VALUE) throw new IllegalArgumentException("Unsupported drawing element");
			for (JsonArray command : commands) GuiScene.validateCommand(command);
			JsonElement carried = screen instanceof AbstractContainerScreen<?> c
					? StackJson.encode(c.getMenu().getCarried(), Minecraft.getInstance().level.registryAccess())
					: JsonNull.INSTANCE;
			ScreenRectangle canvas = canvas();
			JsonArray rect = screen instanceof ChatScreen ? GuiCapture.array(left, top,
					Math.max(1, right - left), Math.max(1, bottom - top))
					: GuiCapture.array(canvas.left(), canvas.top(), canvas.width(), canvas.height());
			return new Frame(screen.getTitle().getString(), rect, commands.toArray(JsonArray[]::new), carried,
					view.pointer(), Set.copyOf(literals), !(screen.getTitle().getContents() instanceof TranslatableContents));
		}
	}

	private record Frame(String title, JsonArray rect, JsonArray[] commands, JsonElement carried,
			GuiLayout.PointerMap pointer, Set<Integer> literals, boolean literalTitle) {
		/**
		 * Compares values deeply, since Gson elements use value equality; the pointer map is not
		 * compared, so a change in it alone triggers no upload.
		 */
		boolean same(Frame other) {
			return other != null && title.equals(other.title) && rect.equals(other.rect)
					&& Arrays.equals(commands, other.commands) && carried.equals(other.carried)
					&& literals.equals(other.literals) && literalTitle == other.literalTitle;
		}
		/**
		 * Fits the frame into 512x384 without enlarging it; a rect of 1024x384 gives 0.5.
		 */
		float scale() { return Math.min(1, Math.min(512.0F / rect.get(2).getAsFloat(), 384.0F / rect.get(3).getAsFloat())); }
	}
}
