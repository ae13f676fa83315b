/*
 * Receives each player's menu and cursor activity plus GUI frames as JSON, decides every server
 * tick who may watch whom, and streams the watched menus to those observers. activity() and gui()
 * write into a per-player Activity record and rate-limit it per tick. tick() runs tickMenus inside
 * a NetworkBatch scope. tickMenus pushes server policy, builds each actor's audience from nearby
 * observers, and hands gui and unsupported screens to GuiRelay. For chest and inventory menus it
 * keeps a Flow snapshot per actor and sends open, update, patch, commit, drag, cursor and close
 * messages from it. Both maps are static state keyed by player UUID, emptied by disconnect() and
 * clear().
 */
package dev.welvelin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.welvelin.config.CursorStyle;
import dev.welvelin.config.MenuCatalog;
import dev.welvelin.config.MenuTypes;
import dev.welvelin.config.ServerMenus;
import dev.welvelin.config.SharingDistance;
import dev.welvelin.config.SharingRules;
import dev.welvelin.platform.Platform;
import dev.welvelin.protocol.MirrorState;
import dev.welvelin.protocol.NetworkBatch;
import dev.welvelin.protocol.NetworkControl;
import dev.welvelin.protocol.NetworkSessions;
import dev.welvelin.protocol.ProtocolText;
import dev.welvelin.protocol.TextFallbacks;
import dev.welvelin.protocol.Wire;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class WigoServer {
    /**
     * Cap per observer, not per actor: tickMenus keeps only this many nearest actors for each
     * observer, while one actor may still land in any number of observers' lists.
     */
    private static final int MAX_PANELS = 8;
    /**
     * Latest client-reported state per player, together with rate-limit counters and the server's
     * own bookkeeping. Entries are created lazily by an activity or share_rules message and
     * removed only by disconnect or clear.
     */
    private static final Map<UUID, Activity> activities = new HashMap<>();
    /**
     * Snapshot of a chest or inventory menu per sharing actor. An entry survives only while the
     * actor is valid and has at least one watcher; tickMenus closes and removes the rest at the
     * end of each tick.
     */
    private static final Map<UUID, Flow> flows = new HashMap<>();

    /**
     * Every field is parsed and checked before any Activity field is written, so a rejected
     * message leaves the earlier state in place. The only exceptions are the rate-limit counters
     * and the lazily created record. Any RuntimeException from Gson or a validator is swallowed by
     * the catch, which silently drops the message.
     */
    public static void activity(ServerPlayer actor, String raw) {
        try {
        JsonObject message = JsonParser.parseString(raw).getAsJsonObject();
        // Control messages get the first look; when NetworkControl reports one handled, none of
        // the activity fields are read.
        if (NetworkControl.receive(actor, message)) return;
        if (message.get("version").getAsInt() != Wire.VERSION) return;
        Activity activity = activities.computeIfAbsent(actor.getUUID(), ignored -> new Activity());
        // At most two activity updates per player per server tick.
        int tick = actor.level().getServer().getTickCount();
        // The counter resets on the first message of a new tick. The record is created before
        // validation, so even a message rejected later leaves an Activity behind.
        if (activity.inputTick != tick) {
            activity.inputTick = tick;
            activity.inputCount = 0;
        }
        // The pre-increment counts this message, and it does so before validation, so malformed
        // messages also use up the budget. In one tick counts 1 and 2 pass and the third returns.
        if (++activity.inputCount > 2) return;
        String kind = message.get("kind").getAsString();
        // Only these five kinds are accepted; any other value drops the message.
        if (!Set.of("none", "chest", "inventory", "gui", "unsupported").contains(kind)) return;
        long session = message.get("session").getAsLong();
        int window = message.get("window").getAsInt();
        float x = message.get("x").getAsFloat();
        float y = message.get("y").getAsFloat();
        // A negative session, or a NaN or infinite coordinate, rejects the whole message.
        if (session < 0 || !Float.isFinite(x) || !Float.isFinite(y)) return;
        // Out-of-range hover values are pinned rather than rejected: 200 becomes 89 and -5 becomes
        // -1, the same value Activity starts with.
        int hover = Math.clamp(message.get("hover").getAsInt(), -1, 89);
        boolean share = message.get("share").getAsBoolean();
        boolean receive = message.get("receive").getAsBoolean();
        boolean smoothViewing = message.has("smooth") && message.get("smooth").getAsBoolean();
        int distance = message.has("distance")
                ? SharingDistance.validate(message.get("distance").getAsInt())
                : SharingDistance.DEFAULT;
        boolean observerCounts = message.has("observers") && message.get("observers").getAsBoolean();
        // When cursorStyle is absent, the style kept from the previous message carries over.
        CursorStyle cursorStyle = message.has("cursorStyle")
                ? CursorStyle.fromId(message.get("cursorStyle").getAsInt())
                : activity.cursorStyle;
        String panel = message.has("panel") ? message.get("panel").getAsString() : "";
        // An overlong panel string rejects the message instead of being cut.
        if (panel.length() > MirrorState.MAX_TITLE_CHARS) return;
        // A message counts as the same menu only when session, window and kind all match. Then a
        // message without title or labels keeps the stored ones; on any change they start from
        // null.
        boolean sameMenu = activity.session == session && activity.window == window && activity.kind.equals(kind);
        JsonElement title = sameMenu ? activity.title : null;
        if (message.has("title")) {
            JsonElement encoded = message.get("title");
            ProtocolText.validate(encoded, MirrorState.MAX_TITLE_CHARS);
            // The element is deep-copied so the stored title shares no structure with the parsed
            // message.
            title = encoded.deepCopy();
        }
        String menu = message.has("menu") ? message.get("menu").getAsString() : "";
        JsonObject labels = sameMenu ? activity.labels : null;
        if (message.has("labels")) {
            labels = message.getAsJsonObject("labels");
            // At most two labels are allowed, keyed only by inventory or crafting; any other key
            // drops the message.
            if (labels.size() > 2) return;
            for (Map.Entry<String, JsonElement> entry : labels.entrySet()) {
                if (!Set.of("inventory", "crafting").contains(entry.getKey())) return;
                ProtocolText.validate(entry.getValue(), MirrorState.MAX_TITLE_CHARS);
            }
            labels = labels.deepCopy();
        }
        // A non-empty menu id must be known to MenuCatalog.
        if (!menu.isEmpty() && !MenuCatalog.known(menu)) return;
        // This is the rules revision the client expects. valid() requires it to equal the revision
        // last stored by share_rules, so sharing stays off until a matching share_rules frame
        // arrives. Absent means 0, which matches the starting rulesRevision.
        long revision = message.has("rules") ? message.get("rules").getAsLong() : 0L;
        if (revision < 0) return;
        // A new menu drops any pending drag and records the player's facing at this moment. That
        // yaw then stays fixed for the session and feeds the position check and the Flow.
        if (!sameMenu) {
            activity.drag = null;
            activity.yaw = actor.getYRot();
        }
        activity.kind = kind;
        activity.session = session;
        activity.window = window;
        // Cursor coordinates are clamped, not rejected: an x of 600 is stored as 528 and a y of
        // -40 as -16.
        activity.x = Math.clamp(x, -16f, 528f);
        activity.y = Math.clamp(y, -16f, 400f);
        activity.hover = hover;
        activity.share = share;
        activity.receive = receive;
        activity.distance = distance;
        activity.cursorStyle = cursorStyle;
        NetworkSessions.Peer peer = NetworkSessions.peer(actor);
        // Smooth viewing and observer counting take effect only when the client asks for them and
        // its negotiated peer also advertises them; with no peer both are false.
        activity.smooth = smoothViewing && peer != null && peer.smoothViewing;
        activity.observerCounts = observerCounts && peer != null && peer.observerCounts;
        // Panel text is kept only for unsupported screens and the title only for chests, so other
        // kinds store empty or null.
        activity.panel = kind.equals("unsupported") ? panel : "";
        activity.title = kind.equals("chest") ? title : null;
        activity.menu = menu;
        activity.labels = labels;
        activity.expectedRules = revision;
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Batch frames are accepted only from peers with compact options and packet templates. The
     * embedded activity is processed first, then each expanded frame re-enters gui, so nested
     * frames pass the same checks and rate limits.
     */
    public static void gui(ServerPlayer actor, String raw) {
        try {
        JsonObject frame = JsonParser.parseString(raw).getAsJsonObject();
        if (frame.has("op") && frame.get("op").getAsString().equals("batch")) {
            NetworkSessions.Peer peer = NetworkSessions.peer(actor);
            if (peer == null || !peer.options.compact() || !peer.packetTemplates) return;
            List<String> parts = NetworkBatch.expandGui(frame);
            // The activity field must be present, even as JSON null. If it is missing, get returns
            // null, the call throws, and the catch drops the whole batch.
            if (!frame.get("activity").isJsonNull()) activity(actor, frame.get("activity").toString());
            for (String nested : parts) gui(actor, nested);
            return;
        }
        if (NetworkControl.receive(actor, frame)) return;
        if (TextFallbacks.receive(actor, frame)) return;
        // share_rules has its own two-per-tick budget, separate from the activity and GUI
        // counters.
        if (frame.get("op").getAsString().equals("share_rules")) {
            Activity activity = activities.computeIfAbsent(actor.getUUID(), ignored -> new Activity());
            int tick = actor.level().getServer().getTickCount();
            if (activity.rulesTick != tick) {
                activity.rulesTick = tick;
                activity.rulesCount = 0;
            }
            if (++activity.rulesCount > 2) return;
            long revision = frame.get("revision").getAsLong();
            // Revision 0 and older revisions are refused, but an equal revision replaces the rules
            // again. With a current revision of 5, revision 4 is ignored while 5 and 6 are
            // applied.
            if (revision < 1 || revision < activity.rulesRevision) return;
            // The rules are parsed before the revision is stored, so a parse failure changes
            // neither field.
            activity.rules = SharingRules.parse(frame.getAsJsonObject("rules"));
            activity.rulesRevision = revision;
            return;
        }
        Activity activity = activities.get(actor.getUUID());
        // Ordinary frames need an existing record with sharing on, an audience marked by tickMenus
        // (needed), and a menu that passes valid().
        if (activity == null || !activity.share || !activity.needed || !valid(actor)) return;
        int tick = actor.level().getServer().getTickCount();
        if (activity.guiTick != tick) {
            activity.guiTick = tick;
            activity.guiCount = 0;
        }
        // At most twelve such frames per player per tick; later ones in the same tick are ignored.
        if (++activity.guiCount > 12) return;
        if ((activity.kind.equals("chest") || activity.kind.equals("inventory"))
                && frame.get("op").getAsString().equals("drag")) {
            // A drag must name the current session and window, so a drag from a menu already
            // closed is dropped.
            if (!valid(actor)
                    || frame.get("session").getAsLong() != activity.session
                    || frame.get("window").getAsInt() != activity.window) return;
            int type = frame.get("type").getAsInt();
            JsonArray raws = frame.getAsJsonArray("slots");
            // The drag type must lie between 0 and the clone type, clone is allowed only in
            // creative mode, and the slot list may not exceed MirrorState.MAX_SLOTS.
            if (type < 0
                    || type > AbstractContainerMenu.QUICKCRAFT_TYPE_CLONE
                    || (type == AbstractContainerMenu.QUICKCRAFT_TYPE_CLONE && !actor.isCreative())
                    || raws.size() > MirrorState.MAX_SLOTS) return;
            // The set keeps the client's order and rejects repeats. A list like [3, 3] fails the
            // add, and so does any index outside the actor's current menu; either one discards the
            // whole frame.
            LinkedHashSet<Integer> seen = new LinkedHashSet<>();
            for (JsonElement slot : raws) {
                int index = slot.getAsInt();
                if (index < 0 || index >= actor.containerMenu.slots.size() || !seen.add(index)) return;
            }
            // An empty slot list clears the stored drag rather than storing an empty one.
            activity.drag = seen.isEmpty()
                    ? null
                    : new DragInput(type, seen.stream().mapToInt(Integer::intValue).toArray());
            return;
        }
        // Only gui kinds forward the rest to GuiRelay, tagged with the current session; other ops
        // on chest or inventory are ignored.
        if (activity.kind.equals("gui")) GuiRelay.receive(actor, frame, activity.session);
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Try-with-resources closes the batch scope even when tickMenus throws, for example from an
     * oversized message in send().
     */
    public static void tick(MinecraftServer server) {
        try (NetworkBatch.ServerScope batch = NetworkBatch.server()) {
            tickMenus(server);
        }
    }

    private static void tickMenus(MinecraftServer server) {
        // ServerMenus ticks first, so the revision and policy values read below belong to this
        // tick.
        ServerMenus.tick(server);
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        for (ServerPlayer player : players) {
            Activity activity = activities.get(player.getUUID());
            // Policy is resent whenever the server revision differs from the one last sent to this
            // player. policyRevision starts at -1, so each player's first tick sends it, but only
            // players who already have an Activity get it.
            if (activity != null
                    && activity.policyRevision != ServerMenus.revision()
                    && player.connection != null
                    && Platform.get().canSend(player)) {
                JsonObject policy = new JsonObject();
                policy.addProperty("op", "server_rules");
                JsonArray blocked = new JsonArray();
                // Blocked ids are sorted so the array's order is stable.
                ServerMenus.blocked().stream().sorted().forEach(blocked::add);
                policy.add("blocked", blocked);
                policy.addProperty("maxDistance", ServerMenus.maxMenuDistance());
                policy.addProperty("personalDistance", ServerMenus.allowPlayerDistance());
                policy.addProperty("observerCounter", ServerMenus.allowObserverCounter());
                policy.addProperty("smoothMode", ServerMenus.allowSmoothMode());
                send(policy, List.of(player));
                activity.policyRevision = ServerMenus.revision();
            }
        }
        // Each observer watches at most the eight nearest eligible actors.
        Map<UUID, List<ServerPlayer>> audiences = new HashMap<>();
        // Audiences are built from the observer's side and stored inverted, keyed by actor. An
        // observer must have receive on and be sendable. Its candidates are sorted by squared
        // distance and cut to MAX_PANELS, so with ten qualifying actors nearby an observer watches
        // the nearest eight.
        for (ServerPlayer observer : players) {
            Activity observerActivity = activities.get(observer.getUUID());
            if (observerActivity == null
                    || !observerActivity.receive
                    || !Platform.get().canSend(observer)) continue;
            players.stream()
                    .filter(actor -> valid(actor)
                            && actor != observer
                            && actor.level() == observer.level()
                            && inRange(actor, observer)
                            && visibleTo(actor, observer))
                    .sorted(Comparator.comparingDouble(observer::distanceToSqr))
                    .limit(MAX_PANELS)
                    .forEach(actor -> audiences.computeIfAbsent(actor.getUUID(), ignored -> new ArrayList<>()).add(observer));
        }
        // These sets record which actors were served this tick, for the Flow cleanup and for
        // GuiRelay.cleanup at the end.
        Set<UUID> activeVirtual = new HashSet<>();
        Set<UUID> activeGui = new HashSet<>();
        for (ServerPlayer actor : players) {
            UUID id = actor.getUUID();
            List<ServerPlayer> targets = audiences.getOrDefault(id, List.of());
            Activity actorActivity = activities.get(id);
            if (actorActivity != null) {
                // Invisible and spectator watchers are left out of the count unless the server
                // settings include them. A new count is sent only when it or the session changed
                // since the last one.
                if (actorActivity.observerCounts && ServerMenus.allowObserverCounter()) {
                    int count = (int) targets.stream()
                            .filter(p -> (ServerMenus.countInvisibleObservers() || !p.hasEffect(MobEffects.INVISIBILITY))
                                    && (ServerMenus.countSpectatorObservers() || !p.isSpectator()))
                            .count();
                    if (actorActivity.observerSession != actorActivity.session
                            || actorActivity.observerCount != count) {
                        JsonObject observers = new JsonObject();
                        observers.addProperty("op", "observers");
                        observers.addProperty("session", actorActivity.session);
                        observers.addProperty("count", count);
                        send(observers, List.of(actor));
                        actorActivity.observerSession = actorActivity.session;
                        actorActivity.observerCount = count;
                    }
                } else {
                    // Resetting both to -1, a value the count never takes, forces a fresh send
                    // once counting is turned back on.
                    actorActivity.observerSession = -1;
                    actorActivity.observerCount = -1;
                }
                // With no audience or no valid menu the pending drag is discarded.
                boolean shouldShare = valid(actor) && !targets.isEmpty();
                if (!shouldShare) actorActivity.drag = null;
                NetworkSessions.Peer actorPeer = NetworkSessions.peer(actor);
                // Rich text needs the actor's peer and every target's peer to support it. allMatch
                // on an empty audience is true, so then only the actor's peer decides.
                boolean richText = actorPeer != null && actorPeer.richText && targets.stream().allMatch(target -> {
                    NetworkSessions.Peer targetPeer = NetworkSessions.peer(target);
                    return targetPeer != null && targetPeer.richText;
                });
                // GuiRelay.demand fires on a new session, a change in need, or a change in rich
                // text. A rich-text change inside the same session first invalidates GuiRelay's
                // cached source. The fields update even when the connection is null, so no retry
                // follows.
                if (actorActivity.demandSession != actorActivity.session
                        || actorActivity.needed != shouldShare
                        || actorActivity.richText != richText) {
                    if (actorActivity.demandSession == actorActivity.session && actorActivity.richText != richText) {
                        GuiRelay.invalidateSource(actor);
                    }
                    if (actor.connection != null) GuiRelay.demand(actor, actorActivity.session, shouldShare, richText);
                    actorActivity.needed = shouldShare;
                    actorActivity.richText = richText;
                    actorActivity.demandSession = actorActivity.session;
                }
            }
            // valid() fails for players without an Activity, so actorActivity is non-null past
            // this point.
            if (!valid(actor) || targets.isEmpty()) continue;
            boolean guiSource = actorActivity != null
                    && (actorActivity.kind.equals("gui") || actorActivity.kind.equals("unsupported"));
            // gui and unsupported screens are driven each tick through GuiRelay and skip the Flow
            // path below.
            if (guiSource) {
                activeGui.add(id);
                GuiRelay.tick(
                        actor,
                        actorActivity.session,
                        actorActivity.kind,
                        actorActivity.panel,
                        actorActivity.yaw,
                        targets,
                        actorActivity.x,
                        actorActivity.y,
                        actorActivity.rules.side(),
                        distance(actor),
                        actorActivity.cursorStyle);
                continue;
            }
            activeVirtual.add(id);
            Flow flow = flows.get(id);
            // A Flow is replaced when the session changes or the player's container menu is a
            // different object, compared by reference. The old watchers get close messages first.
            if (flow != null && (flow.session != actorActivity.session || flow.menu != actor.containerMenu)) {
                close(server, flow);
                flows.remove(id);
                flow = null;
            }
            if (flow == null) {
                    // A new Flow starts at revision 0, which makes update() encode and send every
                    // slot.
                    flow = new Flow(actor, actorActivity);
                    flows.put(id, flow);
            }
            Set<UUID> nextWatchers = new HashSet<>();
            for (ServerPlayer target : targets) nextWatchers.add(target.getUUID());
            for (UUID old : flow.watchers) {
                // Watchers that dropped out of the audience get a close before anything new goes
                // out.
                if (!nextWatchers.contains(old)) sendClose(server, flow, old);
            }
            List<ServerPlayer> existing = new ArrayList<>();
            List<ServerPlayer> fresh = new ArrayList<>();
            // Fresh watchers get a full open snapshot from update(); existing ones only get
            // changes.
            for (ServerPlayer target : targets) {
                (flow.watchers.contains(target.getUUID()) ? existing : fresh).add(target);
            }
            int distance = distance(actor);
            // Fresh watchers already receive the distance in their open message, so only existing
            // ones get this.
            if (flow.distance != distance) {
                flow.distance = distance;
                JsonObject message = base(flow, "distance");
                message.addProperty("distance", distance);
                send(message, existing);
            }
            // Side changes go only to existing watchers whose peer supports smooth viewing.
            if (flow.side != actorActivity.rules.side()) {
                flow.side = actorActivity.rules.side();
                JsonObject message = base(flow, "side");
                message.addProperty("side", flow.side.name());
                send(message, existing.stream().filter(p -> {
                    NetworkSessions.Peer peer = NetworkSessions.peer(p);
                    return peer != null && peer.smoothViewing;
                }).toList());
            }
            // Slot updates run before drag and cursor, so fresh watchers get their open snapshot
            // before any drag or cursor message for the Flow.
            update(flow, actor, actorActivity.title, existing, fresh);
            sendDrag(flow, actor, actorActivity.drag, existing, fresh);
            boolean cursorStyleChanged = flow.cursorStyle != actorActivity.cursorStyle;
            // flow.x starts as NaN, and NaN never equals anything, so the first tick of a Flow
            // always counts as a cursor change.
            boolean cursorChanged = flow.x != actorActivity.x
                    || flow.y != actorActivity.y
                    || flow.hover != actorActivity.hover
                    || cursorStyleChanged;
            if (cursorChanged || !fresh.isEmpty()) {
                JsonObject message = base(flow, "cursor");
                message.addProperty("x", actorActivity.x);
                message.addProperty("y", actorActivity.y);
                message.addProperty("hover", actorActivity.hover);
                // A fresh watcher is told the style only when it differs from ARROW, the starting
                // value of every Flow.
                if (cursorStyleChanged || (!fresh.isEmpty() && actorActivity.cursorStyle != CursorStyle.ARROW)) {
                    message.addProperty("cursorStyle", actorActivity.cursorStyle.id);
                }
                // A real cursor change goes to the whole audience; otherwise only the fresh
                // watchers get the current position.
                send(message, cursorChanged ? targets : fresh);
                flow.x = actorActivity.x;
                flow.y = actorActivity.y;
                flow.hover = actorActivity.hover;
                flow.cursorStyle = actorActivity.cursorStyle;
            }
            // The watcher set is swapped only after every send, so the diffs above all compare
            // against last tick's set.
            flow.watchers = nextWatchers;
        }
        // An actor missing from activeVirtual lost its audience or validity, or moved to a GUI
        // kind. Its Flow's watchers get close messages and the entry is removed.
        Iterator<Flow> stale = flows.values().iterator();
        while (stale.hasNext()) {
            Flow flow = stale.next();
            if (!activeVirtual.contains(flow.owner)) {
                close(server, flow);
                stale.remove();
            }
        }
        GuiRelay.cleanup(server, activeGui);
    }

    /**
     * The actor's requested distance, or the default when it has no record, is combined with the
     * server maximum and the setting on whether players may pick their own.
     */
    private static int distance(ServerPlayer actor) {
        Activity activity = activities.get(actor.getUUID());
        return SharingDistance.effective(
                activity == null ? SharingDistance.DEFAULT : activity.distance,
                ServerMenus.maxMenuDistance(),
                ServerMenus.allowPlayerDistance());
    }

    /**
     * Squared distances avoid a square root: an effective distance of 16 means observers within
     * squared distance 256 qualify.
     */
    private static boolean inRange(ServerPlayer actor, ServerPlayer observer) {
        int distance = distance(actor);
        return actor.distanceToSqr(observer) <= distance * distance;
    }

    /**
     * Checks in order: an Activity exists with sharing on, the rules revision the client expects
     * has arrived, the player is not a spectator, and the window id matches the open container.
     * Then both server and personal rules must allow an unsupported screen, the declared menu id,
     * and the runtime menu type. The runtime type is skipped when a non-chest, non-inventory kind
     * is reported over the player's own inventory; then only an undeclared menu needs the
     * unclassified setting.
     */
    private static boolean valid(ServerPlayer player) {
        Activity activity = activities.get(player.getUUID());
        if (activity == null
                || !activity.share
                || activity.expectedRules != activity.rulesRevision
                || player.isSpectator()
                || activity.window != player.containerMenu.containerId) return false;
        if (activity.kind.equals("unsupported")
                && !ServerMenus.allows("wigo:unsupported")) return false;
        if (activity.kind.equals("unsupported")
                && !activity.rules.allowsMenu("wigo:unsupported")) return false;
        if (!activity.menu.isEmpty() && !ServerMenus.allows(activity.menu)) return false;
        if (!activity.menu.isEmpty() && !activity.rules.allowsMenu(activity.menu)) return false;
        if (player.containerMenu == player.inventoryMenu
                && !activity.kind.equals("inventory") && !activity.kind.equals("chest")) {
            if (activity.menu.isEmpty() && !ServerMenus.allowsUnclassified()) return false;
        } else {
            String runtime = MenuTypes.id(player.containerMenu);
            if (!ServerMenus.allows(runtime) || !activity.rules.allowsMenu(runtime)) return false;
        }
        // Finally the kind must fit the real menu: chest needs a ChestMenu and inventory the
        // player's own inventory menu, while gui and unsupported pass.
        return activity.kind.equals("chest") && player.containerMenu instanceof ChestMenu
                || activity.kind.equals("inventory") && player.containerMenu == player.inventoryMenu
                || activity.kind.equals("gui")
                || activity.kind.equals("unsupported");
    }

    /**
     * Callers check valid(actor) first with a short-circuit, so actorActivity is never null here.
     * The observer must pass the actor's player rules. Then, when the server allows smooth mode
     * and the observer asked for it, the position test is skipped. Otherwise the position test
     * uses the session yaw with a minimum dot of 0.85, lowered to 0.0 while the actor sleeps with
     * the chat menu open.
     */
    private static boolean visibleTo(ServerPlayer actor, ServerPlayer observer) {
        Activity actorActivity = activities.get(actor.getUUID());
        Activity observerActivity = activities.get(observer.getUUID());
        SharingRules rules = actorActivity.rules;
        double minimumDot = actor.isSleeping() && actorActivity.menu.equals("minecraft:chat") ? 0.0 : 0.85;
        return rules.allowsPlayer(observer.getUUID(), observer.getGameProfile().name())
                && ((ServerMenus.allowSmoothMode() && observerActivity != null && observerActivity.smooth)
                || rules.allowsPosition(
                        observer.getX() - actor.getX(),
                        observer.getZ() - actor.getZ(),
                        actorActivity.yaw,
                        minimumDot));
    }

    /**
     * The same tests as the audience filter in tickMenus, apart from the nearest-eight limit, so
     * an observer can pass here yet sit outside an actor's audience.
     */
    public static boolean mayObserve(ServerPlayer actor, ServerPlayer observer) {
        Activity activity = activities.get(observer.getUUID());
        return actor != observer
                && activity != null
                && activity.receive
                && valid(actor)
                && actor.level() == observer.level()
                && inRange(actor, observer)
                && visibleTo(actor, observer);
    }

    /**
     * A caption matches the Flow's title or any of its label values; when neither matches,
     * GuiRelay decides.
     */
    public static boolean hasCaption(ServerPlayer actor, JsonElement caption) {
        Flow flow = flows.get(actor.getUUID());
        if (flow != null
                && (Objects.equals(flow.title, caption)
                || flow.labels != null
                        && flow.labels.entrySet().stream().anyMatch(entry -> entry.getValue().equals(caption)))) {
            return true;
        }
        return GuiRelay.hasCaption(actor.getUUID(), caption);
    }

    /**
     * Builds the drag preview from the Flow's menu and carried stack. Only slots that accept the
     * carried item, allow dragging and pass mayPlace count. With exactly one such slot the
     * reported count is 0 and remaining stays the carried count.
     */
    private static void sendDrag(
            Flow flow,
            ServerPlayer actor,
            DragInput drag,
            List<ServerPlayer> existing,
            List<ServerPlayer> fresh) {
        ItemStack carried = flow.menu.getCarried();
        LinkedHashSet<Slot> slots = new LinkedHashSet<>();
        if (drag != null && !carried.isEmpty()) {
            for (int index : drag.slots) {
                Slot slot = flow.menu.getSlot(index);
                if (AbstractContainerMenu.canItemQuickReplace(slot, carried, true)
                        && flow.menu.canDragTo(slot)
                        && slot.mayPlace(carried)) slots.add(slot);
            }
        }
        JsonArray raws = new JsonArray();
        int remaining = carried.getCount();
        if (!slots.isEmpty()) {
            if (drag.type == AbstractContainerMenu.QUICKCRAFT_TYPE_CLONE) remaining = carried.getMaxStackSize();
            for (Slot slot : slots) {
                int slotCount = slot.getItem().getCount();
                // Example: a place count of 3 onto a slot holding 2, with limits of 64, gives 5.
                // For non-clone drags remaining then drops by 3.
                int newSlotCount =
                        slots.size() == 1 ? 0 : Math.min(Math.min(carried.getMaxStackSize(), slot.getMaxStackSize(carried)),
                                AbstractContainerMenu.getQuickCraftPlaceCount(slots.size(), drag.type, carried) + slotCount);
                JsonArray raw = new JsonArray();
                raw.add(slot.index);
                raw.add(newSlotCount);
                raws.add(raw);
                if (slots.size() > 1 && drag.type != AbstractContainerMenu.QUICKCRAFT_TYPE_CLONE) {
                    remaining -= newSlotCount - slotCount;
                }
            }
        }
        // Nothing is sent when there is no preview now and none was sent before. A single empty
        // message clears a preview sent earlier.
        if (raws.isEmpty() && flow.lastDrag == null) return;
        JsonObject message = base(flow, "drag");
        message.addProperty("revision", flow.revision);
        message.add("slots", raws);
        message.addProperty("carriedCount", Math.max(0, remaining));
        String payload = message.toString();
        // The payload includes the Flow revision, so a content update also resends the preview to
        // existing watchers. Fresh watchers get any non-empty preview.
        if (!payload.equals(flow.lastDrag)) send(message, existing);
        if (!raws.isEmpty() && !fresh.isEmpty()) send(message, fresh);
        flow.lastDrag = raws.isEmpty() ? null : payload;
    }

    /**
     * Each slot is compared with its snapshot through ItemStack.matches, and revision 0 forces
     * every slot through. Encoded JSON is cached per slot, so fresh watchers reuse it without
     * re-encoding. Labels are fixed when the Flow is created and never diffed.
     */
    private static void update(
            Flow flow,
            ServerPlayer actor,
            JsonElement title,
            List<ServerPlayer> existing,
            List<ServerPlayer> fresh) {
        JsonObject changed = new JsonObject();
        for (int i = 0; i < flow.items.length; i++) {
            ItemStack stack = flow.menu.getSlot(i).getItem();
            if (!ItemStack.matches(stack, flow.items[i]) || flow.revision == 0) {
                flow.items[i] = stack.copy();
                flow.encoded[i] = StackJson.encode(stack, actor.registryAccess());
                changed.add(Integer.toString(i), flow.encoded[i]);
            }
        }
        boolean carried = !ItemStack.matches(flow.carried, flow.menu.getCarried()) || flow.revision == 0;
        if (carried) {
            flow.carried = flow.menu.getCarried().copy();
            flow.encodedCarried = StackJson.encode(flow.carried, actor.registryAccess());
        }
        boolean titleChanged = !Objects.equals(flow.title, title);
        if (titleChanged) flow.title = title;
        // The revision rises only when something changed. Example: a new Flow goes from 0 to 1 on
        // its first tick.
        if (!changed.isEmpty() || carried || titleChanged) {
            flow.revision++;
            transmitUpdate(flow, changed, carried, titleChanged, existing);
        }
        if (!fresh.isEmpty()) {
            JsonObject open = base(flow, "open");
            open.addProperty("kind", flow.kind);
            open.addProperty("rows", flow.rows);
            open.addProperty("distance", flow.distance);
            open.addProperty("size", flow.items.length);
            open.addProperty("name", actor.getGameProfile().name());
            open.addProperty("yaw", flow.yaw);
            open.addProperty("side", flow.side.name());
            if (flow.title != null) open.add("title", flow.title);
            if (flow.labels != null) open.add("labels", flow.labels);
            // open carries the revision before the full snapshot: with the Flow at 1, open says 0
            // and the following full update says 1.
            open.addProperty("revision", flow.revision - 1);
            send(open, fresh);
            JsonObject full = new JsonObject();
            for (int i = 0; i < flow.encoded.length; i++) full.add(Integer.toString(i), flow.encoded[i]);
            // The title is already inside open, so the full update leaves it out while always
            // including the carried stack.
            transmitUpdate(flow, full, true, false, fresh);
        }
    }

    private static void transmitUpdate(
            Flow flow,
            JsonObject slots,
            boolean carried,
            boolean title,
            List<ServerPlayer> audience) {
        if (audience.isEmpty()) return;
        JsonObject update = base(flow, "update");
        update.addProperty("revision", flow.revision);
        update.add("slots", slots);
        if (carried) update.add("carried", flow.encodedCarried);
        if (title && flow.title != null) update.add("title", flow.title);
        // Oversized updates and peers without compact support get patch batches plus a commit instead.
        boolean fitsCompact = update.toString().length() <= 16_256;
        List<ServerPlayer> compact = new ArrayList<>();
        List<ServerPlayer> legacy = new ArrayList<>();
        for (ServerPlayer player : audience) {
            NetworkSessions.Peer peer = NetworkSessions.peer(player);
            (fitsCompact && peer != null && peer.options.compact() ? compact : legacy).add(player);
        }
        // Legacy receivers get the slots as patches, then a commit that carries the carried stack
        // and title for the same revision.
        send(update, compact);
        sendPatch(flow, slots, legacy);
        sendCommit(flow, flow.revision, carried, title, legacy);
    }

    private static void sendPatch(Flow flow, JsonObject slots, List<ServerPlayer> watchers) {
        // Patches are tagged with the Flow's current revision.
        sendPatch(flow, slots, watchers, flow.revision);
    }

    private static void sendPatch(
            Flow flow,
            JsonObject slots,
            List<ServerPlayer> watchers,
            long revision) {
        // Entries are packed into batches of about 12,000 characters, each costing its serialized
        // length plus 12. A batch is flushed only when not empty, so one oversized slot still goes
        // alone. With entries of 7000 and 6000 characters, 7012 + 6012 exceeds the budget and they
        // travel in two patches.
        if (watchers.isEmpty() || slots.isEmpty()) return;
        JsonObject batch = new JsonObject();
        int estimate = 0;
        for (Map.Entry<String, JsonElement> entry : slots.entrySet()) {
            int next = entry.getValue().toString().length() + 12;
            if (estimate + next > 12_000 && !batch.isEmpty()) {
                patchBatch(flow, batch, watchers, revision);
                batch = new JsonObject();
                estimate = 0;
            }
            batch.add(entry.getKey(), entry.getValue());
            estimate += next;
        }
        if (!batch.isEmpty()) patchBatch(flow, batch, watchers, revision);
    }

    private static void patchBatch(
            Flow flow,
            JsonObject batch,
            List<ServerPlayer> watchers,
            long revision) {
        // Each patch chunk carries the same revision, so all chunks of one update share it.
        JsonObject patch = base(flow, "patch");
        patch.addProperty("revision", revision);
        patch.add("slots", batch);
        send(patch, watchers);
    }

    private static void sendCommit(
            Flow flow,
            long revision,
            boolean carried,
            boolean title,
            List<ServerPlayer> watchers) {
        // Closes a revision after its patches and carries the parts that patches do not hold.
        JsonObject commit = base(flow, "commit");
        commit.addProperty("revision", revision);
        if (carried) commit.add("carried", flow.encodedCarried);
        if (title && flow.title != null) commit.add("title", flow.title);
        send(commit, watchers);
    }

    /**
     * Every Flow message shares this header, naming the actor by UUID and the session it belongs
     * to.
     */
    private static JsonObject base(Flow flow, String operation) {
        JsonObject json = new JsonObject();
        json.addProperty("op", operation);
        json.addProperty("actor", flow.owner.toString());
        json.addProperty("session", flow.session);
        return json;
    }

    private static void send(JsonObject message, List<ServerPlayer> targets) {
        if (targets.isEmpty()) return;
        String raw = message.toString();
        // An oversized message throws instead of being cut. tickMenus does not catch this, so the
        // exception leaves tick once the batch scope closes.
        if (raw.length() > Wire.MAX_TEXT) throw new IllegalStateException("Oversized WIGO message");
        var payload = new Wire.State(raw);
        // The message is serialized once and reused for every target; targets the platform cannot
        // send to are skipped.
        for (ServerPlayer target : targets) if (Platform.get().canSend(target)) NetworkBatch.send(target, payload);
    }

    private static void sendClose(MinecraftServer server, Flow flow, UUID id) {
        // The watcher may have left the server already; then no close is sent.
        ServerPlayer player = server.getPlayerList().getPlayer(id);
        if (player != null) send(base(flow, "close"), List.of(player));
    }

    private static void close(MinecraftServer server, Flow flow) {
        // The watcher set is left as it is; callers remove or replace the Flow afterwards.
        for (UUID id : flow.watchers) sendClose(server, flow, id);
    }

    /**
     * The leaving player's own Flow is closed for its watchers and its state dropped. The player
     * is then removed from every other Flow's watchers, so later diffs do not treat them as a
     * departing watcher.
     */
    public static void disconnect(ServerPlayer player) {
        GuiRelay.disconnect(player);
        Flow flow = flows.remove(player.getUUID());
        if (flow != null) close(player.level().getServer(), flow);
        activities.remove(player.getUUID());
        TextFallbacks.disconnect(player.getUUID());
        for (Flow other : flows.values()) other.watchers.remove(player.getUUID());
    }

    public static void resnapshot(ServerPlayer player) {
        // Dropping the player from every watcher set makes the next tick treat them as fresh, so
        // they get a new open and full snapshot without a close first.
        for (Flow flow : flows.values()) flow.watchers.remove(player.getUUID());
        GuiRelay.resnapshot(player);
    }

    public static void clear() {
        // Everything is reset without sending close messages to anyone.
        flows.clear();
        activities.clear();
        GuiRelay.clear();
        ServerMenus.clear();
        TextFallbacks.clear();
    }

    /**
     * Mutable per-player state shared by activity(), gui() and tickMenus.
     */
    private static final class Activity {
        CursorStyle cursorStyle = CursorStyle.ARROW;
        SharingRules rules = SharingRules.defaults();
        /**
         * expectedRules comes from activity messages and rulesRevision from share_rules; valid()
         * requires the two to be equal.
         */
        long expectedRules;
        long rulesRevision;
        /**
         * Starting at -1 makes the first tick push the server policy.
         */
        long policyRevision = -1L;
        int rulesTick = -1;
        int rulesCount;
        DragInput drag;
        String kind = "none";
        String panel = "";
        String menu = "";
        long session;
        int window;
        int hover = -1;
        int inputTick = -1;
        int inputCount;
        JsonElement title;
        JsonObject labels;
        float x = -16f, y = -16f, yaw;
        boolean share = true, receive = true, smooth;
        int distance = SharingDistance.DEFAULT;
        int observerCount = -1;
        boolean observerCounts;
        long observerSession = -1L;
        /**
         * needed, richText and demandSession hold the last demand sent to GuiRelay; demandSession
         * at -1 forces the first one.
         */
        boolean needed;
        boolean richText;
        long demandSession = -1L;
        int guiTick = -1;
        int guiCount;
    }

    /**
     * Server-side snapshot of one actor's chest or inventory menu and of what its watchers were
     * last sent.
     */
    private static final class Flow {
        CursorStyle cursorStyle = CursorStyle.ARROW;
        /**
         * The last drag payload sent, or null once a cleared preview has gone out.
         */
        String lastDrag;
        JsonElement title;
        final JsonObject labels;
        final UUID owner;
        final long session;
        final AbstractContainerMenu menu;
        final String kind;
        final int rows;
        final float yaw;
        SharingRules.Side side;
        int distance;
        /**
         * Parallel arrays sized to the menu's slot count at creation: the last seen stacks and
         * their cached encodings.
         */
        final ItemStack[] items;
        final JsonElement[] encoded;
        ItemStack carried = ItemStack.EMPTY;
        JsonElement encodedCarried = JsonNull.INSTANCE;
        /**
         * Starts at 0, which makes the first update send every slot, the carried stack and the
         * title.
         */
        long revision;
        float x = Float.NaN, y;
        int hover = -1;
        /**
         * UUIDs of observers that have received open for this Flow; tickMenus replaces the set
         * each tick.
         */
        Set<UUID> watchers = new HashSet<>();

        /**
         * Captures the fields that stay fixed for the Flow's life, taken from the actor's current
         * menu and Activity. rows is the chest's row count, or 0 for other menus.
         */
        Flow(ServerPlayer player, Activity activity) {
            owner = player.getUUID();
            session = activity.session;
            menu = player.containerMenu;
            title = activity.title;
            side = activity.rules.side();
            distance = WigoServer.distance(player);
            labels = activity.labels;
            kind = activity.kind;
            rows = menu instanceof ChestMenu chest ? chest.getRowCount() : 0;
            yaw = activity.yaw;
            items = new ItemStack[menu.slots.size()];
            Arrays.fill(items, ItemStack.EMPTY);
            encoded = new JsonElement[items.length];
            Arrays.fill(encoded, JsonNull.INSTANCE);
        }
    }
    /**
     * Slot indices in the order the client sent them, unique and within the menu's size when
     * received.
     */
    private record DragInput(int type, int[] slots) {}

}
