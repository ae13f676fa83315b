/*
 * Holds one immutable set of sharing rules and decides which menus, players and viewer positions
 * may see a shared panel. The constructor checks budgets and menu ids, copies its inputs, and
 * splits the player list into a UUID set and a lowercase-name set that allowsPlayer uses.
 * allowsPosition and cameraOpacity use the same panel-relative geometry: one gives a yes/no
 * answer, the other a smooth fade. json and parse convert to and from Gson objects, and parse goes
 * through the constructor, so parsed rules get the same checks.
 */
package dev.welvelin.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public final class SharingRules {
    /**
     * Upper limit on listed players, checked in the constructor, in parse and in parsePlayers.
     */
    public static final int MAX_PLAYERS = 64;
    public static final double PANEL_FORWARD_OFFSET = 0.85;
    public static final double SIDE_LATERAL_MARGIN = 1.0;
    /**
     * Every collection field is an immutable copy made in the constructor, so getters return them
     * directly.
     */
    private final Mode mode; private final Side side; private final Set<String> disabled; private final List<PlayerRef> players;
    /**
     * Derived from players: an entry with a UUID is matched only by UUID, and an entry without one
     * only by its lowercase name.
     */
    private final Set<UUID> ids; private final Set<String> names;

    public enum Mode { ALL, WHITELIST, BLACKLIST }
    public enum Side { BOTH, FRONT, BACK }
    public record PlayerRef(String name, UUID uuid) {
        /**
         * Names must be 1 to 16 letters, digits or underscores; the UUID may be null, and json
         * then leaves it out.
         */
        public PlayerRef { if (name == null || !name.matches("[A-Za-z0-9_]{1,16}")) throw new IllegalArgumentException("Player name"); }
        public JsonObject json() { JsonObject o = new JsonObject(); o.addProperty("name", name); if (uuid != null) o.addProperty("uuid", uuid.toString()); return o; }
    }

    public SharingRules(Mode mode, Side side, Collection<String> disabled, Collection<PlayerRef> players) {
        this.mode = Objects.requireNonNull(mode); this.side = Objects.requireNonNull(side);
        // The disabled list can be no larger than the number of catalog menus, and each id must be
        // known to MenuCatalog, otherwise IllegalArgumentException.
        if (disabled.size() > MenuCatalog.menus().size() || players.size() > MAX_PLAYERS) throw new IllegalArgumentException("Sharing rule budget");
        for (String id : disabled) if (!MenuCatalog.known(id)) throw new IllegalArgumentException("Unknown menu " + id);
        this.disabled = Set.copyOf(disabled); this.players = List.copyOf(players);
        Set<UUID> uuids = new HashSet<>(); Set<String> lowerNames = new HashSet<>();
        // Names are lowercased with Locale.ROOT so matching does not depend on the default locale.
        for (PlayerRef r : players) if (r.uuid() != null) uuids.add(r.uuid()); else lowerNames.add(r.name().toLowerCase(java.util.Locale.ROOT));
        ids = Set.copyOf(uuids); names = Set.copyOf(lowerNames);
    }

    /**
     * The constructor requires "wigo:settings" to be known to MenuCatalog, or this throws.
     */
    public static SharingRules defaults() { return new SharingRules(Mode.ALL, Side.BOTH, Set.of("wigo:settings"), List.of()); }
    public Mode mode() { return mode; }
    public Side side() { return side; }
    public Set<String> disabled() { return disabled; }
    public List<PlayerRef> players() { return players; }
    public boolean allowsMenu(String id) { return !disabled.contains(id); }
    public boolean allowsPlayer(UUID id, String name) {
        // id and name must be non-null: Set.copyOf sets throw on contains(null), and toLowerCase
        // needs a string.
        boolean listed = ids.contains(id) || names.contains(name.toLowerCase(java.util.Locale.ROOT));
        // ALL ignores the list; WHITELIST needs a match and BLACKLIST needs no match.
        return mode == Mode.ALL || (mode == Mode.WHITELIST ? listed : !listed);
    }
    public boolean allowsPosition(double dx, double dz, float yaw) {
        return allowsPosition(dx, dz, yaw, PANEL_FORWARD_OFFSET);
    }
    public boolean allowsPosition(double dx, double dz, float yaw, double panelForward) {
        if (side == Side.BOTH) return true;
        double horizontal = Math.hypot(dx, dz);
        // A viewer standing on the panel's vertical axis is always rejected for FRONT and BACK.
        if (horizontal < 1.0E-6) return false;
        double radians = Math.toRadians(yaw), sin = Math.sin(radians), cos = Math.cos(radians);
        // Rotates the offset into the panel frame; at yaw 0 this gives forward = dz and right =
        // dx.
        double forward = -sin * dx + cos * dz;
        double right = cos * dx + sin * dz;
        // Requires the viewer to be beyond the panel plane, which lies panelForward along forward,
        // on the chosen side.
        double signedForward = side == Side.FRONT ? forward - panelForward : panelForward - forward;
        if (signedForward <= 1.0E-6) return false;
        // Depth is measured from a point panelForward behind the plane on the opposite side; for
        // BACK it is the mirror of forward around the plane.
        double panelDepth = side == Side.FRONT ? forward : 2.0 * panelForward - forward;
        double horizontalMargin = Math.max(0.0, Math.abs(right) - SIDE_LATERAL_MARGIN);
        double cosine = panelDepth / Math.hypot(horizontalMargin, panelDepth);
        // Passes within 60 degrees after 1 block of lateral slack; FRONT, yaw 0, dz 2: dx 3 gives
        // margin 2, cosine 0.707, true; dx 5 gives 0.447, false.
        return cosine >= 0.5 - 1.0E-9;
    }
    /**
     * Uses the side argument rather than this object's side, so it can be called without an
     * instance.
     */
    public static double cameraOpacity(Side side, double dx, double dz, float yaw, double panelForward) {
        if (side == Side.BOTH) return 1;
        if (Math.hypot(dx, dz) < 1.0E-6) return 0;
        double radians = Math.toRadians(yaw), sin = Math.sin(radians), cos = Math.cos(radians);
        double forward = -sin * dx + cos * dz, right = cos * dx + sin * dz;
        double signedForward = side == Side.FRONT ? forward - panelForward : panelForward - forward;
        if (signedForward <= 1.0E-6) return 0;
        double panelDepth = side == Side.FRONT ? forward : 2.0 * panelForward - forward;
        // Equals zero on the same 60-degree edge that allowsPosition uses, where |right| - 1 =
        // √3·depth, and grows inside it.
        double angularMargin = (Math.sqrt(3.0) * panelDepth + SIDE_LATERAL_MARGIN - Math.abs(right)) / 2.0;
        // Whichever of plane distance and angular margin is smaller sets the fade, which is full
        // at 0.45; e.g. 0.225 gives linear 0.5.
        double linear = Math.clamp(Math.min(signedForward, angularMargin) / 0.45, 0.0, 1.0);
        // Smoothstep on linear, so 0.5 maps to 0.5·0.5·2 = 0.5, with flat ends at 0 and 1.
        return linear * linear * (3.0 - 2.0 * linear);
    }

    public JsonObject json() {
        JsonObject o = new JsonObject(); o.addProperty("mode", mode.name()); o.addProperty("side", side.name()); JsonArray m = new JsonArray();
        // Disabled ids are sorted so the output is stable; players keep their list order.
        disabled.stream().sorted().forEach(m::add); o.add("disabled", m); JsonArray p = new JsonArray(); players.forEach(x -> p.add(x.json())); o.add("players", p); return o;
    }

    public static SharingRules parse(JsonObject o) {
        // A missing key makes get return null and throw; an unknown enum name throws
        // IllegalArgumentException.
        Mode mode = Mode.valueOf(o.get("mode").getAsString());
        Side side = Side.valueOf(o.get("side").getAsString());
        JsonArray disabledJson = o.getAsJsonArray("disabled"), playerJson = o.getAsJsonArray("players");
        // Checks budgets on the raw arrays before reading any elements.
        if (disabledJson.size() > MenuCatalog.menus().size() || playerJson.size() > MAX_PLAYERS) throw new IllegalArgumentException("Sharing rule budget");
        // Duplicate ids collapse in the set before the constructor sees them.
        Set<String> disabled = new HashSet<>(); for (var e : disabledJson) disabled.add(e.getAsString());
        return new SharingRules(mode, side, disabled, parsePlayers(playerJson));
    }
/** Checks the capped array size before allocating. */

    public static List<PlayerRef> parsePlayers(JsonArray array) {
        if (array.size() > MAX_PLAYERS) throw new IllegalArgumentException("Player list budget");
        List<PlayerRef> players = new ArrayList<>();
        // A missing name throws, and a malformed uuid string makes UUID.fromString throw
        // IllegalArgumentException.
        for (var element : array) { JsonObject p = element.getAsJsonObject(); players.add(new PlayerRef(p.get("name").getAsString(),
                p.has("uuid") ? UUID.fromString(p.get("uuid").getAsString()) : null)); }
        return players;
    }
}
