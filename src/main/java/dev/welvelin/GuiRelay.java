/*
 * Relays each player's GUI scene to spectators. receive stores the owner's latest scene
 * description per session, and tick keeps one Flow per owner that records what its spectators
 * already hold, so each call sends only open, distance, side, scene and cursor changes. cleanup,
 * disconnect, invalidateSource and resnapshot drop state so that a later tick closes, reopens or
 * resends. Both maps are static and shared by every call.
 */
package dev.welvelin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.welvelin.config.CursorStyle;
import dev.welvelin.config.SharingRules;
import dev.welvelin.platform.Platform;
import dev.welvelin.protocol.GuiScene;
import dev.welvelin.protocol.NetworkBatch;
import dev.welvelin.protocol.NetworkSessions;
import dev.welvelin.protocol.ProtocolText;
import dev.welvelin.protocol.Wire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class GuiRelay {
    /**
     * Latest scene description per owner UUID; an entry from an older session is replaced, never
     * merged.
     */
    private static final Map<UUID, GuiScene> sources = new HashMap<>();
    /**
     * Per-owner relay state; an entry exists only after a tick that got past the ready check.
     */
    private static final Map<UUID, Flow> flows = new HashMap<>();

    /**
     * A message whose own session differs from the caller's session is ignored. A rejected message
     * discards the whole scene, so the owner must rebuild it from scratch after ui_resync.
     */
    public static void receive(ServerPlayer actor, JsonObject message, long session) {
        if (message.get("session").getAsLong() != session) return;
        GuiScene scene = sources.computeIfAbsent(actor.getUUID(), ignored -> new GuiScene(session, 0));
        // computeIfAbsent can return a scene left over from an earlier session, so it is swapped
        // for a fresh one rather than mixing revisions.
        if (scene.session != session) {
            scene = new GuiScene(session, 0);
            sources.put(actor.getUUID(), scene);
        }
        try {
            scene.accept(message);
        } catch (RuntimeException rejected) {
            sources.remove(actor.getUUID());
            JsonObject resync = new JsonObject();
            resync.addProperty("op", "ui_resync");
            resync.addProperty("session", session);
            send(resync, List.of(actor));
            Wigo.LOG.debug("Rejected WIGO GUI description: {}", rejected.toString());
        }
    }

    public static void tick(ServerPlayer owner, long session, String kind, String panel, float yaw,
            List<ServerPlayer> audience, float cursorX, float cursorY, SharingRules.Side side,
            int distance) {
        tick(owner, session, kind, panel, yaw, audience, cursorX, cursorY, side, distance,
                CursorStyle.ARROW);
    }

    /**
     * Steps run in a fixed order: drop a stale scene, close a stale flow, create a flow, close
     * removed spectators, split the audience, send deltas, and only then store the new audience.
     * Because flow.audience is replaced last, a spectator counted as created in this tick counts
     * as existing in the next.
     */
    public static void tick(ServerPlayer owner, long session, String kind, String panel, float yaw,
            List<ServerPlayer> audience, float cursorX, float cursorY, SharingRules.Side side,
            int distance, CursorStyle cursorStyle) {
        UUID actorId = owner.getUUID();
        Flow flow = flows.get(actorId);
        GuiScene source = sources.get(actorId);
        if (source != null && source.session != session) {
            sources.remove(actorId);
            source = null;
        }
        // Session, kind, panel and, for "gui", the scene object are fixed when a Flow is created,
        // so a change to any of them closes every current spectator and starts over.
        if (flow != null && (flow.session != session || !flow.kind.equals(kind)
                || !flow.panel.equals(panel) || (kind.equals("gui") && source != null
                && source != flow.source))) {
            close(owner.level().getServer(), flow);
            flows.remove(actorId);
            flow = null;
        }
        // A "gui" flow waits for a ready scene; other kinds continue with source possibly null.
        if (kind.equals("gui") && (source == null || !source.ready)) return;
        if (flow == null) {
            flow = new Flow(owner, session, kind, panel, yaw, source);
            flows.put(actorId, flow);
        }

        Set<UUID> nextAudience = new HashSet<>();
        for (ServerPlayer spectator : audience) nextAudience.add(spectator.getUUID());
        for (UUID removed : flow.audience) {
            if (!nextAudience.contains(removed)) closeOne(owner.level().getServer(), flow, removed);
        }

        List<ServerPlayer> created = new ArrayList<>();
        List<ServerPlayer> existing = new ArrayList<>();
        for (ServerPlayer spectator : audience) {
            (flow.audience.contains(spectator.getUUID()) ? existing : created).add(spectator);
        }

        // Existing spectators get distance and side as separate updates; newcomers receive both
        // inside their open message.
        if (flow.distance != distance) {
            flow.distance = distance;
            JsonObject distanceMessage = base(flow, "distance");
            distanceMessage.addProperty("distance", distance);
            send(distanceMessage, existing);
        }
        if (flow.side != side) {
            flow.side = side;
            JsonObject sideMessage = base(flow, "side");
            sideMessage.addProperty("side", side.name());
            // Only peers with smooth viewing receive the side update.
            List<ServerPlayer> smoothPeers = existing.stream().filter(player -> {
                NetworkSessions.Peer peer = NetworkSessions.peer(player);
                return peer != null && peer.smoothViewing;
            }).toList();
            send(sideMessage, smoothPeers);
        }

        // inputRevision starts at 0, so a new flow whose scene is at revision 3 counts as advanced
        // and its own revision goes from 0 to 1.
        boolean advanced = source != null && source.revision != flow.inputRevision;
        if (advanced) flow.revision++;

        if (!created.isEmpty()) {
            JsonObject open = base(flow, "open");
            open.addProperty("kind", kind);
            open.addProperty("rows", 0);
            open.addProperty("size", 0);
            open.addProperty("name", owner.getGameProfile().name());
            open.addProperty("yaw", flow.yaw);
            open.addProperty("side", side.name());
            open.addProperty("distance", distance);
            if (!panel.isEmpty()) open.addProperty("panel", panel);
            open.addProperty("width", source == null ? 176 : source.width());
            open.addProperty("height", source == null ? 64 : source.height());
            // Newcomers start from an empty state; the full scene goes only to
            // them, not to already-subscribed spectators.
            open.addProperty("uiRevision", Math.max(0, flow.revision - 1));
            send(open, created);
            // Without a scene, a bare commit at revision 1 completes the opening for newcomers.
            if (source == null) {
                JsonObject commit = base(flow, "commit");
                commit.addProperty("revision", 1);
                send(commit, created);
            } else {
                scene(flow, source, new JsonArray[0], created, true);
            }
        }
        if (advanced) {
            // Existing spectators get a diff against the commands last forwarded; previous and
            // inputRevision are updated only afterwards so the next diff starts from here.
            scene(flow, source, flow.previous, existing, false);
            flow.inputRevision = source.revision;
            flow.previous = source.commands();
        }
        boolean cursorStyleChanged = flow.cursorStyle != cursorStyle;
        // flow.x starts as NaN, which compares unequal to any float, so the position counts as
        // changed until the first cursor is sent.
        if (source != null && (flow.x != cursorX || flow.y != cursorY || !created.isEmpty()
                || advanced || cursorStyleChanged)) {
            JsonObject cursor = base(flow, "cursor");
            cursor.addProperty("x", cursorX);
            cursor.addProperty("y", cursorY);
            cursor.addProperty("hover", -1);
            // The arrow style is left implicit; any other style still reaches
            // newcomers.
            if (cursorStyleChanged || (!created.isEmpty() && cursorStyle != CursorStyle.ARROW)) {
                cursor.addProperty("cursorStyle", cursorStyle.id);
            }
            send(cursor, audience);
            flow.x = cursorX;
            flow.y = cursorY;
            flow.cursorStyle = cursorStyle;
        }
        flow.audience = nextAudience;
    }

    /**
     * The inner filter can only be true for compact peers, so targets fall into at most three
     * groups: plain, compact, and compact with templates. A player without a peer counts as plain.
     * Messages are rebuilt for each group with its flags.
     */
    private static void scene(Flow flow, GuiScene source, JsonArray[] base,
            List<ServerPlayer> targets, boolean resync) {
        // Receivers are grouped by compact mode and packet template support.
        if (targets.isEmpty()) return;
        for (boolean compact : new boolean[] {false, true}) {
            List<ServerPlayer> cohort = targets.stream().filter(player -> {
                NetworkSessions.Peer peer = NetworkSessions.peer(player);
                return (peer != null && peer.options.compact()) == compact;
            }).toList();
            if (cohort.isEmpty()) continue;
            for (boolean templates : new boolean[] {false, true}) {
                List<ServerPlayer> receivers = cohort.stream().filter(player -> {
                    NetworkSessions.Peer peer = NetworkSessions.peer(player);
                    return (peer != null && peer.options.compact() && peer.packetTemplates) == templates;
                }).toList();
                if (receivers.isEmpty()) continue;
                for (JsonObject message : GuiScene.messages(flow.session, flow.revision,
                        source.titleValue(), source.rect(), source.commands(),
                        base, source.carried(), resync, compact, templates)) {
                    message.addProperty("actor", flow.owner.toString());
                    send(message, receivers);
                }
            }
        }
    }

    /**
     * Closes and removes every flow whose owner is not in loaded, then drops those owners' scenes.
     */
    public static void cleanup(MinecraftServer server, Set<UUID> loaded) {
        Iterator<Flow> flowIterator = flows.values().iterator();
        while (flowIterator.hasNext()) {
            Flow flow = flowIterator.next();
            if (!loaded.contains(flow.owner)) {
                close(server, flow);
                flowIterator.remove();
            }
        }
        sources.keySet().removeIf(id -> !loaded.contains(id));
    }

    /**
     * The owner is removed from other audiences without a close message, so after reconnecting it
     * counts as a newcomer and gets a fresh open.
     */
    public static void disconnect(ServerPlayer owner) {
        Flow flow = flows.remove(owner.getUUID());
        if (flow != null) close(owner.level().getServer(), flow);
        sources.remove(owner.getUUID());
        for (Flow other : flows.values()) other.audience.remove(owner.getUUID());
    }

    /**
     * Drops all state without sending close messages.
     */
    public static void clear() {
        sources.clear();
        flows.clear();
    }

    /**
     * With no scene, a "gui" tick returns early and keeps the flow; when a new scene arrives it
     * differs from flow.source, so the flow is closed and reopened.
     */
    public static void invalidateSource(ServerPlayer owner) {
        sources.remove(owner.getUUID());
    }

    /**
     * The next tick treats the observer as a newcomer and resends open and the full scene.
     */
    public static void resnapshot(ServerPlayer observer) {
        for (Flow flow : flows.values()) flow.audience.remove(observer.getUUID());
    }

    public static void demand(ServerPlayer observer, long session, boolean wanted) {
        demand(observer, session, wanted, false);
    }

    public static void demand(ServerPlayer observer, long session, boolean wanted, boolean richText) {
        JsonObject message = new JsonObject();
        message.addProperty("op", "ui_demand");
        message.addProperty("session", session);
        message.addProperty("needed", wanted);
        message.addProperty("richText", richText);
        send(message, List.of(observer));
    }

    /**
     * Matches the scene title, field 3 of each "t" command, and the first element of each segment
     * in field 9 when present. Reference arguments are searched recursively.
     */
    public static boolean hasCaption(UUID subject, JsonElement text) {
        GuiScene active = sources.get(subject);
        if (active == null || !active.ready) return false;
        if (active.titleValue().equals(text)) return true;
        for (var command : active.commands()) {
            if (!command.get(0).getAsString().equals("t")) continue;
            if (contains(command.get(3), text)) return true;
            if (command.size() >= 10 && !command.get(9).isJsonNull()) {
                for (var segment : command.get(9).getAsJsonArray()) {
                    if (contains(segment.getAsJsonArray().get(0), text)) return true;
                }
            }
        }
        return false;
    }

    private static boolean contains(JsonElement value, JsonElement fragment) {
        if (value.equals(fragment)) return true;
        if (ProtocolText.isReference(value)) {
            // A reference holds its arguments at index 2 of its "$text" array.
            for (var argument : value.getAsJsonObject().getAsJsonArray("$text").get(2).getAsJsonArray()) {
            if (contains(argument, fragment)) return true;
            }
        }
        return false;
    }

    private static JsonObject base(Flow flow, String op) {
        JsonObject message = new JsonObject();
        message.addProperty("op", op);
        message.addProperty("actor", flow.owner.toString());
        message.addProperty("session", flow.session);
        return message;
    }

    private static void close(MinecraftServer server, Flow flow) {
        for (UUID receiver : flow.audience) closeOne(server, flow, receiver);
    }

    /**
     * Receivers no longer online are skipped without error.
     */
    private static void closeOne(MinecraftServer server, Flow flow, UUID receiverId) {
        ServerPlayer receiver = server.getPlayerList().getPlayer(receiverId);
        if (receiver != null) send(base(flow, "close"), List.of(receiver));
    }

    /**
     * The message is serialized once and the same payload is shared by all receivers. An oversized
     * message throws before any receiver gets it.
     */
    private static void send(JsonObject message, List<ServerPlayer> receivers) {
        String json = message.toString();
        // Coarse local size ceiling for a single GUI message.
        if (json.length() > Wire.MAX_TEXT) throw new IllegalArgumentException("GUI payload budget");
        Wire.State payload = new Wire.State(json);
        for (ServerPlayer receiver : receivers) {
            if (Platform.get().canSend(receiver)) NetworkBatch.send(receiver, payload);
        }
    }

    /**
     * Spectator-facing state for one owner; the final fields identify the flow, and the rest
     * record the last values sent.
     */
    private static final class Flow {
        final UUID owner;
        final long session;
        final String kind;
        final String panel;
        final float yaw;
        final GuiScene source;
        SharingRules.Side side;
        int distance;
        Set<UUID> audience = new java.util.HashSet<>();
        /**
         * Commands last forwarded, used as the base for the next diff; starts empty.
         */
        JsonArray[] previous = new JsonArray[0];
        /**
         * Scene revision last forwarded; revision is the relay's own counter, which increases by
         * one for each forwarded change.
         */
        long inputRevision;
        long revision;
        float x = Float.NaN;
        float y;
        CursorStyle cursorStyle = CursorStyle.ARROW;

        Flow(ServerPlayer owner, long session, String kind, String panel, float yaw,
                GuiScene source) {
            this.owner = owner.getUUID();
            this.session = session;
            this.kind = kind;
            this.panel = panel;
            this.source = source;
            this.yaw = yaw;
        }
    }
}
