/*
 * Holds the client's WIGO settings in static fields, keeps the active SharingRules in step with
 * the mode, side, disabled menus and player lists, and persists everything to wigo.json in the
 * platform config directory. Rule changes go through replaceRules, which snapshots the list for
 * the current mode, bumps rulesRevision and saves at once. A full re-read goes through read, which
 * also bumps the revision. json() and read() use the same keys: load feeds the file into read, and
 * resetKeys sends the current state through json() with some keys dropped so read restores their
 * defaults. Until load runs, the field initializers apply.
 */
package dev.welvelin.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.welvelin.Wigo;
import dev.welvelin.config.CursorStyle;
import dev.welvelin.config.MenuCatalog;
import dev.welvelin.config.SharingRules;
import dev.welvelin.platform.Platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Settings {
    /**
     * Master switch: sharing() and receiving() each require it as well as their own flag.
     */
    public static boolean enabled = true;
    public static boolean share = true;
    public static boolean receive = true;
    public static boolean showUnsupportedMenus = true;
    public static int transparency;
    public static int brightness = 100;
    public static int size = 100;
    public static int curvature;
    public static boolean autoBrightness;
    public static int panelOffset;
    public static int panelPitch;
    public static boolean realisticMirroring;
    public static boolean smoothMenus;
    public static boolean reverseCurvature;
    public static boolean showObservers;
    public static CursorStyle cursorStyle = CursorStyle.ARROW;
    /**
     * Read keeps this in 1..128. The observer badge fractions below are kept in 0..1.
     */
    public static int sharingDistance = 8;
    public static double observerX = 0.95;
    public static double observerY = 0.06;

    /**
     * Replaced as a whole rather than edited. Its player list is the whitelist or blacklist for
     * the current mode, or empty in ALL mode.
     */
    private static SharingRules rules = SharingRules.defaults();
    /**
     * Both lists are kept whatever the mode, so switching modes brings back the matching list.
     * addPlayer refuses to grow either list past 64 entries.
     */
    private static List<SharingRules.PlayerRef> whitelist = new ArrayList<>();
    private static List<SharingRules.PlayerRef> blacklist = new ArrayList<>();
    /**
     * Incremented on every rule replacement and every read, so callers can compare revisions to
     * detect a change.
     */
    private static long rulesRevision = 1;

    public static SharingRules rules() {
        return rules;
    }

    public static boolean sharing() {
        return enabled && share;
    }

    public static boolean receiving() {
        return enabled && receive;
    }

    public static long rulesRevision() {
        return rulesRevision;
    }

    public static boolean menuEnabled(String screen) {
        return rules.allowsMenu(screen);
    }

    /**
     * Returns an unmodifiable copy, so callers cannot edit the stored list. Any mode other than
     * WHITELIST, including ALL, yields the blacklist.
     */
    public static List<SharingRules.PlayerRef> players(SharingRules.Mode mode) {
        return List.copyOf(mode == SharingRules.Mode.WHITELIST ? whitelist : blacklist);
    }

    public static void toggleMenu(String screen) {
        // Unknown screen ids are ignored, so only catalog entries reach the disabled set.
        if (!MenuCatalog.known(screen)) return;
        Set<String> disabled = new HashSet<>(rules.disabled());
        // Flips membership: a successful remove re-enables a disabled screen, otherwise the screen
        // is added as disabled.
        if (!disabled.remove(screen)) {
            disabled.add(screen);
        }
        replaceRules(rules.mode(), rules.side(), disabled);
    }

    public static void mode(SharingRules.Mode mode) {
        replaceRules(mode, rules.side(), rules.disabled());
    }

    public static void side(SharingRules.Side side) {
        replaceRules(rules.mode(), side, rules.disabled());
    }

    /**
     * Player lists are not read live, so after editing one a caller must come through here or
     * rules keeps the old snapshot. players(mode) copies the list for the given mode; ALL gets an
     * empty list.
     */
    private static void replaceRules(
            SharingRules.Mode mode,
            SharingRules.Side side,
            java.util.Collection<String> disabled) {
        rules =
                new SharingRules(
                        mode,
                        side,
                        disabled,
                        mode == SharingRules.Mode.ALL ? List.of() : players(mode));
        rulesRevision++;
        save();
    }

    public static boolean addPlayer(
            SharingRules.Mode mode, SharingRules.PlayerRef player) {
        // ALL mode has no player list, so adding is refused.
        if (mode == SharingRules.Mode.ALL) return false;
        List<SharingRules.PlayerRef> list =
                mode == SharingRules.Mode.WHITELIST ? whitelist : blacklist;
        // Rejects a full list of 64 entries and duplicates: the same name ignoring case, or the
        // same non-null UUID. For example, adding "abc" while "ABC" is listed returns false.
        if (list.size() >= 64
                || list.stream().anyMatch(p ->
                        p.name().equalsIgnoreCase(player.name())
                                || (p.uuid() != null
                                        && p.uuid().equals(player.uuid())))) {
            return false;
        }
        list.add(player);
        // Rebuilds with the current mode, not the mode passed in. Adding to the inactive list
        // therefore changes only what is saved, and the active rules keep their list.
        replaceRules(rules.mode(), rules.side(), rules.disabled());
        return true;
    }

    public static void removePlayer(
            SharingRules.Mode mode, SharingRules.PlayerRef player) {
        (mode == SharingRules.Mode.WHITELIST ? whitelist : blacklist).remove(player);
        // Removal relies on PlayerRef equality, and ALL falls to the blacklist branch. Rules are
        // rebuilt and saved even when nothing was removed.
        replaceRules(rules.mode(), rules.side(), rules.disabled());
    }

    public static void resetMyMenus() {
        // Restores defaults for the sharing-side options, including the sharing rules and both
        // player lists, by dropping their keys.
        resetKeys(
                "share", "sharing", "whitelist", "blacklist",
                "showObservers", "sharingDistance", "observerX", "observerY",
                "cursorStyle");
    }

    public static void resetOtherMenus() {
        // Restores defaults for how received menus are displayed. The enabled switch belongs to
        // neither reset group.
        resetKeys(
                "receive", "showUnsupportedMenus", "transparency",
                "brightness", "size", "curvature", "autoBrightness",
                "panelOffset", "panelPitch", "realisticMirroring",
                "smoothMenus", "reverseCurvature");
    }

    /**
     * Other keys are re-read from their current values, so only the dropped keys fall back to
     * read's defaults.
     */
    private static void resetKeys(String... keys) {
        JsonObject settings = json();
        for (String key : keys) settings.remove(key);
        read(settings);
        save();
    }

    private static Path path() {
        return Platform.get().configDirectory().resolve("wigo.json");
    }

    public static void load() {
        // A missing file keeps the current values. Read assigns nothing until every value has
        // parsed, so malformed JSON or a non-finite badge position leaves all settings as they
        // were and only logs a warning.
        if (!Files.isRegularFile(path())) return;
        try {
            read(JsonParser.parseString(Files.readString(path()))
                    .getAsJsonObject());
        } catch (IOException | RuntimeException e) {
            Wigo.LOG.warn("Cannot read WIGO settings; using defaults");
        }
    }

    /**
     * Creates the config directory if needed and overwrites the whole file. A write failure is
     * only logged, and the in-memory values stay in effect.
     */
    public static void save() {
        JsonObject json = json();
        try {
            Files.createDirectories(path().getParent());
            Files.writeString(path(), json.toString() + "\n");
        } catch (IOException e) {
            Wigo.LOG.warn("Cannot save WIGO settings: {}", e.toString());
        }
    }

    public static JsonObject json() {
        JsonObject json = new JsonObject();
        json.addProperty("enabled", enabled);
        json.addProperty("share", share);
        json.addProperty("receive", receive);
        json.addProperty("showUnsupportedMenus", showUnsupportedMenus);
        json.addProperty("transparency", transparency);
        json.addProperty("size", size);
        json.addProperty("curvature", curvature);
        json.addProperty("brightness", brightness);
        json.addProperty("reverseCurvature", reverseCurvature);
        json.addProperty("autoBrightness", autoBrightness);
        json.addProperty("panelOffset", panelOffset);
        json.addProperty("panelPitch", panelPitch);
        json.addProperty("realisticMirroring", realisticMirroring);
        json.add("sharing", rules.json());
        json.addProperty("smoothMenus", smoothMenus);
        json.addProperty("showObservers", showObservers);
        json.addProperty("sharingDistance", sharingDistance);
        json.addProperty("cursorStyle", cursorStyle.key);
        json.addProperty("observerX", observerX);
        json.addProperty("observerY", observerY);
        // The lists are written apart from the rules, so the inactive list survives a mode change.
        JsonArray white = new JsonArray();
        JsonArray black = new JsonArray();
        whitelist.forEach(p -> white.add(p.json()));
        blacklist.forEach(p -> black.add(p.json()));
        json.add("whitelist", white);
        json.add("blacklist", black);
        return json;
    }

    public static void read(JsonObject json) {
        // Every value is computed into locals before any field is assigned, so an exception here
        // leaves the static state untouched. Missing keys take the same defaults as the field
        // initializers, and numbers are clamped to their ranges.
        SharingRules next =
                json.has("sharing")
                        ? SharingRules.parse(json.getAsJsonObject("sharing"))
                        : SharingRules.defaults();
        List<SharingRules.PlayerRef> white =
                json.has("whitelist")
                        ? SharingRules.parsePlayers(json.getAsJsonArray("whitelist"))
                        : List.of();
        List<SharingRules.PlayerRef> black =
                json.has("blacklist")
                        ? SharingRules.parsePlayers(json.getAsJsonArray("blacklist"))
                        : List.of();
        boolean nextEnabled = flag(json, "enabled", true);
        boolean nextShare = flag(json, "share", true);
        boolean nextReceive = flag(json, "receive", true);
        boolean nextUnsupported = flag(json, "showUnsupportedMenus", true);
        boolean mirror = flag(json, "realisticMirroring", false);
        boolean smooth = flag(json, "smoothMenus", false);
        boolean reverse = flag(json, "reverseCurvature", false);
        int alpha = amount(json, "transparency", 0, 0, 100);
        int scale = amount(json, "size", 100, 50, 200);
        int bend = amount(json, "curvature", 0, 0, 100);
        int light = amount(json, "brightness", 100, 0, 200);
        boolean automatic = flag(json, "autoBrightness", false);
        int offset = amount(json, "panelOffset", 0, -200, 200);
        int pitch = amount(json, "panelPitch", 0, -60, 60);
        boolean observers = flag(json, "showObservers", false);
        CursorStyle cursor = json.has("cursorStyle")
                ? CursorStyle.fromKey(json.get("cursorStyle").getAsString())
                : CursorStyle.ARROW;
        int distance = amount(json, "sharingDistance", 8, 1, 128);
        double badgeX = position(json, "observerX", 0.95);
        double badgeY = position(json, "observerY", 0.06);

        // The active player list is picked from the freshly parsed lists by the parsed mode, as
        // replaceRules would build it.
        rules = new SharingRules(
                next.mode(), next.side(), next.disabled(),
                next.mode() == SharingRules.Mode.ALL ? List.of()
                        : next.mode() == SharingRules.Mode.WHITELIST
                        ? white : black);
        // Copied into ArrayLists so addPlayer and removePlayer can change them later.
        whitelist = new ArrayList<>(white);
        blacklist = new ArrayList<>(black);
        rulesRevision++;
        enabled = nextEnabled;
        share = nextShare;
        receive = nextReceive;
        showUnsupportedMenus = nextUnsupported;
        transparency = alpha;
        size = scale;
        curvature = bend;
        realisticMirroring = mirror;
        smoothMenus = smooth;
        brightness = light;
        reverseCurvature = reverse;
        autoBrightness = automatic;
        panelOffset = offset;
        panelPitch = pitch;
        showObservers = observers;
        sharingDistance = distance;
        observerX = badgeX;
        observerY = badgeY;
        cursorStyle = cursor;
    }

    private static boolean flag(
            JsonObject json, String key, boolean fallback) {
        return json.has(key) ? json.get(key).getAsBoolean() : fallback;
    }

    private static int amount(
            JsonObject json,
            String key,
            int fallback,
            int min,
            int max) {
        // A present value is clamped into min..max: size 300 becomes 200 and size 10 becomes 50. A
        // missing key returns the fallback unchanged.
        return json.has(key)
                ? Math.clamp(json.get(key).getAsInt(), min, max)
                : fallback;
    }

    private static double position(
            JsonObject json, String key, double fallback) {
        // NaN or an infinity is rejected with an exception, which during load abandons the whole
        // read. Finite values are clamped, e.g. 1.4 becomes 1.0.
        double value = json.has(key) ? json.get(key).getAsDouble() : fallback;
        if (!Double.isFinite(value)) {
            throw new IllegalArgumentException("Invalid indicator position");
        }
        return Math.clamp(value, 0, 1);
    }
}
