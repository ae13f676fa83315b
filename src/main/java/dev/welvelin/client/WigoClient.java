/*
 * Runs the client side of menu sharing: it reports the local player's open screen, pointer and
 * hovered slot to the server, and rebuilds other players' menus from the JSON messages the server
 * sends. `joined()` clears all state and sends a hello through `negotiate()`. The reply to that
 * hello, `network_ready`, fills in the peer's capabilities. After that, `tick()` builds an
 * activity message each tick and sends it only when it changed, when the title or cursor changed,
 * or every 100 ticks. `receive()` handles control messages itself and passes per-actor updates to
 * the `RemoteMenu` entries in `menus`. Packets that refer to text missing from the local
 * translations are held per actor until a `text_reply` supplies it. All state is static and
 * shared, and `reset()` restores the defaults.
 */
package dev.welvelin.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import dev.welvelin.Wigo;
import dev.welvelin.config.MenuCatalog;
import dev.welvelin.config.SharingDistance;
import dev.welvelin.mixin.ContainerScreenAccessor;
import dev.welvelin.platform.Platform;
import dev.welvelin.protocol.MirrorState;
import dev.welvelin.protocol.NetworkBatch;
import dev.welvelin.protocol.NetworkControl;
import dev.welvelin.protocol.NetworkSessions;
import dev.welvelin.protocol.ProtocolText;
import dev.welvelin.protocol.ShortTextDictionary;
import dev.welvelin.protocol.Wire;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.Slot;

public final class WigoClient {
  /**
   * Insertion-ordered mirrors of other players' menus, keyed by owner. An `open` from a new owner
   * is dropped once 8 owners are present. The map is emptied by `reset`, `resetIncoming`,
   * `enabled` and by switching receiving off.
   */
  public static final Map<UUID, RemoteMenu> menus = new LinkedHashMap<>();
  /**
   * Counts the UTF-8 bytes of top-level messages only. Batch parts and replayed queued packets
   * pass `countBytes` false, so their bytes are not counted twice.
   */
  public static long receivedBytes;
  /**
   * The screen and kind seen on the previous tick. A change in either starts a new session.
   */
  private static Screen lastScreen;
  private static long session;
  /**
   * The last activity JSON sent, taken before the cursor, title and label extras are added.
   * Setting it to null forces a resend on the next tick.
   */
  private static String lastActivity;
  private static String lastTitle;
  /**
   * Both values start at -1, so after `reset` the first tick treats the title as changed and
   * resends the rules.
   */
  private static long lastTitleSession = -1, sentRules = -1;
  private static String lastKind = "none";
  private static int ticks;
  private static int lastCursorStyle = -1;
  /**
   * Replaced only as a whole, by an immutable copy built from a fully validated `server_rules`
   * message.
   */
  private static Set<String> blockedMenus = Set.of();
  private static KeyMapping settingsKey;

  public static boolean connected;
  public static int observerCount;

  /**
   * Returns true for every id until the server sends a blocked list that contains it.
   */
  public static boolean serverAllows(String id) {
    return !blockedMenus.contains(id);
  }

  /**
   * Limits granted by the server. They take effect only after `server_rules` is accepted and
   * return to these defaults in `reset`.
   */
  private static int maxSharingDistance = SharingDistance.DEFAULT;
  private static boolean personalDistance = true;
  private static boolean observerCounterAllowed = true;
  private static boolean smoothModeAllowed = true;
  /**
   * `helloTime` is stamped when the hello is sent. `serverOffset` is derived from it once the
   * server's `network_ready` reply arrives.
   */
  private static long helloTime;
  private static long serverOffset;
  private static LocalTranslations localTranslations;

  public static boolean allowsObserverCounter() {
    return observerCounterAllowed;
  }

  public static boolean allowsSmoothMode() {
    return smoothModeAllowed;
  }

  public static int maxSharingDistance() {
    return maxSharingDistance;
  }

  public static boolean personalDistance() {
    return personalDistance;
  }

  /**
   * Combines the user's setting with the server maximum and the personal-distance permission.
   */
  public static int sharingDistance() {
    return SharingDistance.effective(
        Settings.sharingDistance, maxSharingDistance, personalDistance);
  }

  public static boolean supportsObserverCounts() {
    NetworkSessions.Peer peer = networkPeer();
    return peer != null && peer.observerCounts;
  }

  /**
   * Returns null when there is no connection, so every capability query below reports false
   * outside a world.
   */
  private static NetworkSessions.Peer networkPeer() {
    var connection = Minecraft.getInstance().getConnection();
    return connection == null ? null : NetworkSessions.peer(connection.getConnection());
  }

  public static boolean richText() {
    var peer = networkPeer();
    return peer != null && peer.richText;
  }

  public static boolean compactMode() {
    var peer = networkPeer();
    return peer != null && peer.options.compact();
  }

  /**
   * Templates are used only when the compact format was negotiated as well as the template flag.
   */
  public static boolean packetTemplates() {
    var peer = networkPeer();
    return peer != null && peer.options.compact() && peer.packetTemplates;
  }

  /**
   * Persists the choice and drops remote menus and the open panel. Clearing `lastActivity` makes
   * the next tick resend the state.
   */
  public static void enabled(boolean value) {
    Settings.enabled = value;
    Settings.save();
    lastActivity = null;
    menus.clear();
    PanelRenderer.close();
    observerCount = 0;
    if (!value) {
      GuiCapture.reset();
      DragPreview.reset();
    }
  }

  /**
   * Picks the status key in order: not connected, negotiation pending, then compact with
   * translation ids, compact, or legacy.
   */
  public static String networkFormatKey() {
    if (!connected) return "wigo.info.format.disconnected";
    var peer = networkPeer();
    if (peer == null || !peer.negotiated) return "wigo.info.format.pending";
    return peer.options.compact()
        ? peer.options.translations() ? "wigo.info.format.translation_ids" : "wigo.info.format.compact"
        : "wigo.info.format.legacy";
  }

  public static boolean supportsSmoothMenus() {
    var peer = networkPeer();
    return peer != null && peer.smoothViewing;
  }

  public static boolean smoothMenus() {
    return Settings.smoothMenus && smoothModeAllowed && supportsSmoothMenus();
  }

  /**
   * Local clock shifted by the offset estimated during negotiation. The offset is 0 until a reply
   * carries `serverTime`.
   */
  public static long serverTime() {
    return System.currentTimeMillis() + serverOffset;
  }

  public static Wire.Gui guiPayload(String text) {
    return new Wire.Gui(sourceText(text, Wire.MAX_TEXT));
  }

  /**
   * Encodes text references only after the peer has agreed to translations and rich sources. If
   * the encoded form exceeds `maxChars` (for example 1100 against 1024), the raw text is sent
   * instead.
   */
  private static String sourceText(String text, int maxChars) {
    var peer = networkPeer();
    if (peer == null || !peer.options.translations() || !peer.richSource) return text;
    String encoded = ProtocolText
        .encode(JsonParser.parseString(text), true, peer.richText && peer.richSource).toString();
    return encoded.length() <= maxChars ? encoded : text;
  }

  /**
   * Holds raw packets for actors blocked on missing text, at most 8 actors and 16 packets each,
   * with the time each queue began. Request keys have the form `actor:reference`.
   */
  private static final Map<UUID, List<String>> waitingTexts = new HashMap<>();
  private static final Map<UUID, Long> waitingSince = new HashMap<>();
  private static final Set<String> requestedTexts = new HashSet<>();

  /**
   * After a resource reload, cached text and renders are stale. If the client is connected and in
   * a world, incoming state is dropped and the server is asked to resend it.
   */
  public static void resourcesReloaded() {
    if (localTranslations != null) localTranslations.reload();
    TextProvenance.clear();
    GuiCapture.resync();
    PanelRenderer.close();
    CursorSprites.clear();
    SettingsPreviewRenderer.invalidate();
    if (connected && Minecraft.getInstance().level != null) resetIncoming();
  }

  /**
   * The translation table is created before it is installed as the provider that `ProtocolText`
   * uses for decoding.
   */
  public static void initialize() {
    Settings.load();
    UpdateChecker.start();
    localTranslations = new LocalTranslations();
    ProtocolText.provider(localTranslations);
    settingsKey = new KeyMapping(
        "key.wigo.settings", 297, KeyMapping.Category.register(Identifier.fromNamespaceAndPath("wigo", "controls")));
  }

  public static KeyMapping settingsKey() {
    return settingsKey;
  }

  /**
   * Clears everything before setting `connected`, so nothing from the previous server survives.
   * Marks the peer as client side before sending the hello.
   */
  public static void joined() {
    reset();
    connected = Platform.get().canSendActivity();
    var peer = networkPeer(); if (peer != null) peer.clientSide = true;
    negotiate();
    if (!connected) Wigo.LOG.info("Server has no compatible WIGO channel; install WIGO on the server or LAN host");
  }

  public static void disconnected() {
    reset();
  }

  public static void receive(String text) {
    receive(text, true);
  }

  /**
   * Parses one message and dispatches on `op`. Any `RuntimeException` drops the message, while a
   * missing translation queues it instead.
   */
  private static void receive(String text, boolean countBytes) {
    Minecraft mc = Minecraft.getInstance();
    if (countBytes) receivedBytes += text.getBytes(StandardCharsets.UTF_8).length;
    try {
      JsonObject json = JsonParser.parseString(text).getAsJsonObject();
      String op = json.get("op").getAsString();
      // Each expanded part is handled as a full message through recursion.
      if (op.equals("batch")) {
        for (String part : NetworkBatch.expandStates(json)) {
          receive(part, false);
        }
        return;
      }
      // Handled before the level check so negotiation can complete while the world loads. It is
      // ignored once the peer has been negotiated.
      if (op.equals("network_ready")) {
        var peer = networkPeer();
        if (peer == null || peer.negotiated) return;
        boolean compact = NetworkControl.compatible(json);
        peer.smoothViewing = json.has("smooth") && json.get("smooth").getAsBoolean();
        peer.observerCounts = json.has("observers") && json.get("observers").getAsBoolean();
        peer.shortText = compact && ShortTextDictionary.supports(json);
        peer.richText = compact && json.has("sceneFormat") && json.get("sceneFormat").getAsInt() == 2;
        peer.packetTemplates = compact && NetworkControl.supportsPacketTemplates(json);
        // The translations flag is read only in compact mode, so a legacy reply does not need that
        // field.
        peer.negotiate(new NetworkSessions.Options(compact, compact && json.get("translations").getAsBoolean()));
        // Clock offset estimated with half of the hello round trip
        if (json.has("serverTime"))
          serverOffset = json.get("serverTime").getAsLong() + (System.currentTimeMillis() - helloTime) / 2 - System.currentTimeMillis();
        // Worked offset example: with a hello at 1000, a reply at 1200 and `serverTime` 5000, the
        // offset is 5000 + 100 − 1200 = 3900, treating the server clock as 5000 at the midpoint
        // 1100.
        return;
      }
      // Every operation below needs a loaded world.
      if (mc.level == null) return;
      if (op.equals("observers")) {
        int count = json.get("count").getAsInt();
        // Accepted only for the current session and a count from 0 to 1000000, and only while
        // counts are allowed, shown and sharing is on.
        if (observerCounterAllowed && Settings.showObservers && Settings.sharing()
            && json.get("session").getAsLong() == session && count >= 0 && count <= 1000000)
          observerCount = count;
        return;
      }
      // The server restarted its decoder. The encoder and GUI capture start over, and a null
      // `lastActivity` makes the next tick resend the full activity.
      if (op.equals("network_reset")) {
        var peer = networkPeer();
        if (peer != null) peer.resetEncoder();
        GuiCapture.resync();
        lastActivity = null;
        return;
      }
      // The server could not decode something. All incoming state is discarded and a
      // `network_reset` is sent back.
      if (op.equals("decode_error")) {
        resetIncoming();
        return;
      }
      // The server asks this client to resolve a text reference from its own translations. The
      // answer goes back in the legacy format under the same request id.
      if (op.equals("text_request")) {
        var ref = json.get("reference");
        ProtocolText.validate(ref, 2048);
        JsonArray parts = ref.getAsJsonObject().getAsJsonArray("$text");
        String literal = localTranslations.resolve(
            parts.get(0).getAsInt(),
            parts.get(1).getAsInt(),
            parts.get(2).getAsJsonArray(),
            parts.get(3).getAsBoolean());
        JsonObject reply = new JsonObject();
        reply.addProperty("op", "text_reply");
        reply.add("request", json.get("request"));
        reply.addProperty("value", literal);
        Platform.get().send(Wire.Gui.legacy(reply.toString()));
        return;
      }
      // Accepted only if this client asked for exactly this actor and reference. After the text is
      // stored, that actor's queued packets are replayed in order. A replay that hits another
      // missing text queues itself again.
      if (op.equals("text_reply")) {
        var ref = json.get("reference");
        ProtocolText.validate(ref, 2048);
        var value = json.get("value");
        if (!ProtocolText.isReference(ref) || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString())
          return;
        String literal = value.getAsString();
        if (literal.length() > 2048) return;
        UUID actor = UUID.fromString(json.get("actor").getAsString());
        if (!requestedTexts.remove(actor + ":" + ref)) return;
        localTranslations.fallback(ref, literal);
        var queued = waitingTexts.remove(actor);
        waitingSince.remove(actor);
        if (queued != null) for (String queuedText : queued) receive(queuedText, false);
        return;
      }
      // A `close` discards the actor's pending text state. Any other packet for an actor who is
      // already waiting joins the back of the queue, so order is kept.
      if (json.has("actor")) {
        UUID actor = UUID.fromString(json.get("actor").getAsString());
        if (op.equals("close")) {
          waitingTexts.remove(actor);
          waitingSince.remove(actor);
          requestedTexts.removeIf(key -> key.startsWith(actor + ":"));
        }
        else if (waitingTexts.containsKey(actor)) {
          queueText(actor, text);
          return;
        }
      }
      // Can throw `Missing`, which is handled by the catch block below.
      json = ProtocolText.resolve(json).getAsJsonObject();
      if (op.equals("ui_demand")) {
        GuiCapture.demand(json.get("session").getAsLong(), json.get("needed").getAsBoolean(),
            json.has("richText") && json.get("richText").getAsBoolean());
        return;
      }
      if (op.equals("ui_resync")) {
        if (json.get("session").getAsLong() == session) GuiCapture.resync();
        return;
      }
      // Every field is checked before any is applied, so one unknown menu id or an oversized list
      // rejects the whole message. Flags that are absent default to true.
      if (op.equals("server_rules")) {
        JsonArray blocked = json.getAsJsonArray("blocked");
        if (blocked.size() > MenuCatalog.menus().size()) return;
        Set<String> next = new HashSet<>();
        for (var value : blocked) {
          String id = value.getAsString();
          if (!MenuCatalog.known(id)) return;
          next.add(id);
        }
        int maximum = json.has("maxDistance")
            ? SharingDistance.validate(json.get("maxDistance").getAsInt())
            : SharingDistance.DEFAULT;
        boolean personal = !json.has("personalDistance")
            || json.get("personalDistance").getAsBoolean();
        boolean counter = !json.has("observerCounter")
            || json.get("observerCounter").getAsBoolean();
        boolean smooth = !json.has("smoothMode")
            || json.get("smoothMode").getAsBoolean();
        blockedMenus = Set.copyOf(next);
        maxSharingDistance = maximum;
        personalDistance = personal;
        observerCounterAllowed = counter;
        smoothModeAllowed = smooth;
        if (!counter) observerCount = 0;
        return;
      }
      // With receiving off, menu messages are dropped. A message without `actor` throws on the
      // next line and is logged.
      if (!Settings.receiving()) return;
      UUID owner = UUID.fromString(json.get("actor").getAsString());
      if (op.equals("close")) {
        var menu = menus.get(owner);
        // Matching the session keeps a late close from an older session from removing a newer
        // menu.
        if (menu != null && menu.state.session == json.get("session").getAsLong())
          menus.remove(owner);
        return;
      }
      if (op.equals("open")) {
        // An owner that is already present may reopen, which replaces its menu even at the 8-owner
        // cap.
        if (!menus.containsKey(owner) && menus.size() >= 8) return;
        var next = new RemoteMenu(owner);
        next.accept(json, mc.level.registryAccess());
        menus.put(owner, next);
        return;
      }
      var menu = menus.get(owner);
      if (menu != null) menu.accept(json, mc.level.registryAccess());
    } catch (LocalTranslations.Missing missing) {
      try {
        var packet = JsonParser.parseString(text).getAsJsonObject();
        if (!packet.has("actor")) return;
        UUID actor = UUID.fromString(packet.get("actor").getAsString());
        if (!queueText(actor, text)) return;
        String key = actor + ":" + missing.reference;
        if (requestedTexts.contains(key)) return;
        if (requestedTexts.size() >= 32) {
          resetIncoming();
          return;
        }
        requestedTexts.add(key);
        JsonObject request = new JsonObject();
        request.addProperty("op", "text_request");
        request.addProperty("actor", actor.toString());
        request.add("reference", missing.reference);
        Platform.get().send(Wire.Gui.legacy(request.toString()));
      } catch (RuntimeException ignored) {
      }
    } catch (RuntimeException error) {
      Wigo.LOG.debug("Ignored invalid WIGO state: {}", error.toString());
    }
  }

  /**
   * Returns false after resetting incoming state when a 9th actor or a 17th packet for one actor
   * would be queued.
   */
  private static boolean queueText(UUID actor, String text) {
    if (waitingTexts.size() >= 8 && !waitingTexts.containsKey(actor)) {
      resetIncoming();
      return false;
    }
    var queue = waitingTexts.computeIfAbsent(actor, key -> new ArrayList<>());
    if (queue.size() >= 16) {
      resetIncoming();
      return false;
    }
    waitingSince.putIfAbsent(actor, System.currentTimeMillis());
    queue.add(text);
    return true;
  }

  /**
   * Drops every mirror and pending queue and asks the server to reset its side.
   */
  private static void resetIncoming() {
    waitingTexts.clear(); waitingSince.clear(); requestedTexts.clear(); menus.clear();
    Platform.get().send(Wire.Gui.legacy("{\"op\":\"network_reset\"}"));
  }

  /**
   * Groups everything sent during the tick into one batch, which is closed even if `tickMenus`
   * throws.
   */
  public static void tick(Minecraft mc) {
    try (NetworkBatch.ClientScope batch = NetworkBatch.client(packetTemplates())) { tickMenus(mc); }
  }

  private static void tickMenus(Minecraft mc) {
    // The key toggles: it leaves an owned settings screen for the screen before it, or opens the
    // home screen after closing any open container.
    while (settingsKey.consumeClick()) {
      Screen previous = mc.gui.screen();
      if (WigoLinks.owns(previous)) mc.gui.setScreen(WigoLinks.previous(previous));
      else {
        if (previous instanceof AbstractContainerScreen) { previous.onClose(); previous = mc.gui.screen(); }
        mc.gui.setScreen(new WigoHomeScreen(previous));
      }
    }
    if (mc.player == null || mc.level == null || !Platform.get().canSendActivity()) return;
    // A queue waiting more than 10 seconds for its text causes a full incoming reset.
    if (waitingSince.values().stream()
        .anyMatch(since -> System.currentTimeMillis() - since > 10_000L)) resetIncoming();
    // `negotiate` sends the hello only once per peer, so calling it every tick is cheap.
    connected = true; negotiate();
    // Rules are sent again whenever the local revision changes and the GUI channel is available.
    if (sentRules != Settings.rulesRevision() && Platform.get().canSendGui()) {
      JsonObject rules = new JsonObject();
      rules.addProperty("op", "share_rules");
      rules.addProperty("revision", Settings.rulesRevision());
      rules.add("rules", Settings.rules().json());
      Platform.get().send(new Wire.Gui(rules.toString()));
      sentRules = Settings.rulesRevision();
    }
    Screen screen = mc.gui.screen();
    String kind =
        Settings.sharing() ? GuiCapture.classify(screen) : "none";
    String menu = MenuIds.of(screen, kind);
    // A menu the user disabled or the server blocked is reported as no menu at all.
    if (!menu.isEmpty() && (!Settings.menuEnabled(menu) || !serverAllows(menu))) {
      kind = "none";
      menu = "";
    }
    // A new session clears the observer count, because counts belong to the previous session.
    if (screen != lastScreen || !kind.equals(lastKind)) {
      lastScreen = screen; lastKind = kind; ++session; GuiCapture.session(session); observerCount = 0;
    }
    String title = kind.equals("chest") ? containerTitle(screen) : null;
    boolean titleChanged = session != lastTitleSession || !Objects.equals(title, lastTitle);
    int window = mc.player.containerMenu.containerId;
    // -16 and -1 mean the pointer is off the panel and no slot is hovered.
    float x = -16, y = -16; int hover = -1;
    if (kind.equals("gui")) {
      float[] point = GuiCapture.pointer(
          (float) mc.mouseHandler.getScaledXPos(mc.getWindow()),
          (float) mc.mouseHandler.getScaledYPos(mc.getWindow()));
      x = point[0]; y = point[1];
    } else if ((kind.equals("chest") || kind.equals("inventory"))
        && screen instanceof AbstractContainerScreen<?> container) {
      ContainerScreenAccessor bounds = (ContainerScreenAccessor) container;
      x = (float) (mc.mouseHandler.getScaledXPos(mc.getWindow()) - bounds.wigoLeft());
      y = (float) (mc.mouseHandler.getScaledYPos(mc.getWindow()) - bounds.wigoTop());
      // Container coordinates are relative to the panel's top-left corner and are clamped to a
      // 16-pixel margin around it.
      x = Math.clamp(x, -16.0F, 192.0F);
      y = Math.clamp(y, -16, bounds.wigoHeight() + 16);
      for (int i = 0; i < container.getMenu().slots.size(); i++) {
        Slot slot = container.getMenu().getSlot(i);
        // Each slot covers an 18-pixel square starting one pixel before its origin. A slot at x =
        // 8 matches x values from 7 up to, but not including, 25.
        if (x >= slot.x - 1 && x < slot.x + 17 && y >= slot.y - 1 && y < slot.y + 17) {
          hover = i;
          break;
        }
      }
      window = container.getMenu().containerId;
    }
    JsonObject json = new JsonObject();
    json.addProperty("version", Wire.VERSION);
    json.addProperty("kind", kind);
    if (!kind.equals("none")) json.addProperty("menu", menu);
    if (kind.equals("unsupported")) json.addProperty("panel", GuiCapture.panelName(screen));
    json.addProperty("session", session);
    json.addProperty("window", window);
    // Rounds to quarter pixels, so 10.37 × 4 = 41.48 rounds to 41, giving 10.25.
    json.addProperty("x", Math.round(x * 4) / 4f);
    json.addProperty("y", Math.round(y * 4) / 4f);
    json.addProperty("hover", hover);
    json.addProperty("share", Settings.sharing());
    json.addProperty("receive", Settings.receiving());
    json.addProperty("smooth", smoothMenus());
    if (observerCounterAllowed && Settings.showObservers && Settings.enabled && supportsObserverCounts())
      json.addProperty("observers", true);
    if (sharingDistance() != SharingDistance.DEFAULT)
      json.addProperty("distance", sharingDistance());
    json.addProperty("rules", Settings.rulesRevision());
    String text = json.toString();
    boolean cursorChanged = lastCursorStyle != Settings.cursorStyle.id;
    // `text` excludes the extras added below, so a resend is triggered by state changes, a title
    // or cursor change, or the 100-tick heartbeat.
    if (!text.equals(lastActivity) || titleChanged || cursorChanged || ++ticks >= 100) {
      if (cursorChanged) json.addProperty("cursorStyle", Settings.cursorStyle.id);
      if (title != null && titleChanged) {
        json.addProperty("title", title);
        // Marks titles that are plain text rather than translatable, so the receiver shows them as
        // written.
        if (!(screen.getTitle().getContents() instanceof TranslatableContents))
          json.addProperty("literalTitle", true);
      }
      var peer = networkPeer();
      // Local captions for the inventory labels are sent only with a new title and when the
      // translations format is in use.
      if (titleChanged && peer != null && peer.options.translations()
          && (kind.equals("inventory") || kind.equals("chest"))) {
        JsonObject labels = new JsonObject();
        labels.addProperty("inventory", visualCaption("container.inventory"));
        if (kind.equals("inventory"))
          labels.addProperty("crafting", visualCaption("container.crafting"));
        // Labels are kept only if their JSON fits in 512 characters, each caption fits the title
        // limit, and the whole message stays within 1024.
        if (labels.toString().length() <= 512 && labels.entrySet().stream()
            .allMatch(entry -> entry.getValue().getAsString().length() <= MirrorState.MAX_TITLE_CHARS)) {
          json.add("labels", labels);
          if (json.toString().length() > 1024) json.remove("labels");
        }
      }
      NetworkBatch.send(new Wire.Activity(sourceText(json.toString(), 1024)));
      // Records the pre-extras text, so the extras alone do not cause a resend on the next tick.
      lastActivity = text; lastTitle = title; lastTitleSession = session; ticks = 0; lastCursorStyle = Settings.cursorStyle.id;
    }
    // Switching receiving off drops existing mirrors on the same tick.
    if (!Settings.receiving()) menus.clear();
    GuiCapture.tick();
    DragPreview.tick(screen, kind, session);
  }

  public static long currentSession() { return session; }

  /**
   * Flattens the translated component to its displayed code points, with styling removed.
   */
  private static String visualCaption(String key) {
    var text = new StringBuilder();
    Component.translatable(key).getVisualOrderText().accept((position, style, codePoint) -> {
      text.appendCodePoint(codePoint);
      return true;
    });
    return text.toString();
  }

  /**
   * Sends the hello at most once per peer and only once the GUI channel can send. It records the
   * send time for the clock-offset estimate.
   */
  private static void negotiate() {
    var peer = networkPeer();
    if (peer == null || peer.helloSent || !Platform.get().canSendGui()) return;
    peer.helloSent = true;
    helloTime = System.currentTimeMillis();
    Platform.get().send(Wire.Gui.legacy(NetworkControl.hello().toString()));
  }

  /**
   * Produces the displayed title text, shortened to the title limit.
   */
  private static String containerTitle(Screen screen) {
    var visual = new StringBuilder();
    screen.getTitle().copy().getVisualOrderText().accept((position, style, codePoint) -> {
      visual.appendCodePoint(codePoint);
      return true;
    });
    String title = visual.toString();
    // Trim without splitting a surrogate pair until the JSON-escaped form fits
    int end = Math.min(title.length(), MirrorState.MAX_TITLE_CHARS);
    while (end > 0 && (Character.isHighSurrogate(title.charAt(end - 1))
        || new JsonPrimitive(title.substring(0, end)).toString().length() > 512)) end--;
    return title.substring(0, end);
  }

  /**
   * Returns every field to the state a fresh connection expects, including the server's permission
   * defaults and the pending-text queues.
   */
  public static void reset() {
    DragPreview.reset(); menus.clear(); PanelRenderer.close(); GuiCapture.reset(); lastScreen = null; lastActivity = null; lastKind = "none"; session = 0; ticks = 0;
    receivedBytes = 0;
    connected = false;
    lastTitle = null;
    lastTitleSession = -1;
    sentRules = -1;
    blockedMenus = Set.of();
    lastCursorStyle = -1;
    serverOffset = 0;
    helloTime = 0;
    observerCount = 0;
    maxSharingDistance = SharingDistance.DEFAULT;
    personalDistance = true;
    smoothModeAllowed = true;
    observerCounterAllowed = true;
    if (localTranslations != null) localTranslations.reset();
    waitingTexts.clear(); waitingSince.clear(); requestedTexts.clear();
  }
}
