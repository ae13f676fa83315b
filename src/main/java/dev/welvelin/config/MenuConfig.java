/*
 * Loads, validates and rewrites the server's menu-sharing config, a small TOML subset with
 * [sharing], [network] and [menus] tables. parse reads the text line by line and starts from
 * catalog defaults, so menus a file leaves out stay allowed. It builds an immutable MenuConfig
 * whose allows and blocked answer per-menu queries and whose accessors expose the sharing options.
 * example and createIfMissing produce a fresh file from the catalog and the bilingual sharing
 * descriptions. addNewMenus upgrades an existing file: it strips generated comments, regroups the
 * text as head, sharing and menus, relabels entries and appends the settings and ender chest
 * entries when absent, then re-parses the result before writing.
 */
package dev.welvelin.config;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Both constructors are private, so every instance comes from defaults or parse and cannot change
 * afterwards.
 */
public final class MenuConfig {
    public static final String FILE_NAME = "wigo-server.toml";
    /**
     * Fixed key order for [sharing]: it decides which keys parse accepts, and the order in which
     * sharingExample and describeSharing emit descriptions and missing defaults.
     */
    private static final List<String> SHARING_KEYS = List.of(
            "max_menu_distance", "allow_player_distance", "count_invisible_observers",
            "count_spectator_observers", "allow_observer_counter", "allow_smooth_mode");
    /**
     * Maps menu id to its allowed flag; allows reads ids absent from this map as blocked.
     */
    private final Map<String, Boolean> values;
    /**
     * Cached at construction so allowsAll is constant time; an empty map gives true because
     * allMatch on an empty stream is true.
     */
    private final boolean allAllowed;
    private final int maxMenuDistance;
    private final boolean allowPlayerDistance;
    private final boolean countInvisibleObservers;
    private final boolean countSpectatorObservers;
    private final boolean allowObserverCounter;
    private final boolean allowSmoothMode;

    /**
     * Used by defaults, with the same built-in sharing values that parse starts from: the default
     * distance, personal distance on, both count flags off, counter on and smooth mode on.
     */
    private MenuConfig(Map<String, Boolean> values) {
        this(values, SharingDistance.DEFAULT, true, false, false, true, true);
    }

    private MenuConfig(Map<String, Boolean> values, int maxMenuDistance, boolean allowPlayerDistance,
                       boolean countInvisibleObservers, boolean countSpectatorObservers,
                       boolean allowObserverCounter, boolean allowSmoothMode) {
        // Map.copyOf makes the stored map unmodifiable and rejects null keys or values; its
        // iteration order is unspecified, so blocked() does not follow catalog order.
        this.values = Map.copyOf(values);
        this.allAllowed = values.values().stream().allMatch(Boolean::booleanValue);
        this.maxMenuDistance = maxMenuDistance;
        this.allowPlayerDistance = allowPlayerDistance;
        this.countInvisibleObservers = countInvisibleObservers;
        this.countSpectatorObservers = countSpectatorObservers;
        this.allowObserverCounter = allowObserverCounter;
        this.allowSmoothMode = allowSmoothMode;
    }

    public int maxMenuDistance() { return this.maxMenuDistance; }
    public boolean allowPlayerDistance() { return this.allowPlayerDistance; }
    public boolean countInvisibleObservers() { return this.countInvisibleObservers; }
    public boolean countSpectatorObservers() { return this.countSpectatorObservers; }
    public boolean allowObserverCounter() { return this.allowObserverCounter; }
    public boolean allowSmoothMode() { return this.allowSmoothMode; }

    /**
     * Every catalog menu is allowed; parse copies this map as its starting point.
     */
    public static MenuConfig defaults() {
        Map<String, Boolean> values = new LinkedHashMap<>();
        for (MenuCatalog.Menu menu : MenuCatalog.menus()) values.put(menu.id(), true);
        return new MenuConfig(values);
    }

    /**
     * Any id not in the map, including ones outside the catalog, is reported as not allowed.
     */
    public boolean allows(String id) { return this.values.getOrDefault(id, false); }
    public boolean allowsAll() { return this.allAllowed; }
    /**
     * Collects the ids whose flag is false, so {a=true, b=false} gives [b]; the result is an
     * unmodifiable view.
     */
    public Set<String> blocked() {
        Set<String> out = new LinkedHashSet<>();
        for (Map.Entry<String, Boolean> e : this.values.entrySet()) if (!e.getValue()) out.add(e.getKey());
        return Collections.unmodifiableSet(out);
    }

    /**
     * The file is read as UTF-8; syntax errors surface as IllegalArgumentException from parse, not
     * as IOException.
     */
    public static MenuConfig read(Path file) throws IOException {
        return parse(Files.readString(file, StandardCharsets.UTF_8));
    }

    public static MenuConfig parse(String text) {
        // Starting from the default map means that a file with an empty [menus] table yields a
        // config where every catalog menu is allowed.
        Map<String, Boolean> values = new LinkedHashMap<>(defaults().values);
        Set<String> seen = new HashSet<>();
        Set<String> sections = new HashSet<>();
        String section = "";
        boolean allowPlayerDistance = true;
        int lineNumber = 0;
        int maxMenuDistance = SharingDistance.DEFAULT;
        boolean countInvisibleObservers = false;
        boolean countSpectatorObservers = false;
        boolean allowObserverCounter = true;
        boolean allowSmoothMode = true;
        // The -1 limit keeps trailing empty strings, so lineNumber counts every line; \R accepts
        // \n, \r\n and other line breaks.
        for (String raw : text.split("\\R", -1)) {
            lineNumber++;
            // Everything from the first '#' is dropped, even inside a quoted id, so an id
            // containing '#' cannot be written.
            int comment = raw.indexOf('#');
            if (comment >= 0) raw = raw.substring(0, comment);
            String line = raw.strip();
            if (line.isEmpty()) continue;
            // A header must match exactly once stripped, each table may appear once, and any key
            // line before the first header is rejected below.
            if (line.equals("[menus]") || line.equals("[network]") || line.equals("[sharing]")) {
                section = line; if (!sections.add(section)) throw invalid(lineNumber, "duplicate " + section + " table"); continue;
            }
            if (section.isEmpty()) throw invalid(lineNumber, "expected [menus], [network] or [sharing]");
            // Splits at the first '=', so "a" = true gives the id "a" with its quotes and the
            // value true.
            int equals = line.indexOf('='); if (equals < 0) throw invalid(lineNumber, "expected ID = true or false");
            String id = line.substring(0, equals).strip(); String value = line.substring(equals + 1).strip();
            if (section.equals("[sharing]")) {
                if (!SHARING_KEYS.contains(id)) throw invalid(lineNumber, "unknown sharing option " + id);
                // The prefix keeps sharing keys apart from menu ids and network keys inside the
                // shared seen set.
                if (!seen.add("sharing:" + id)) throw invalid(lineNumber, "duplicate sharing option " + id);
                if (id.equals("max_menu_distance")) {
                    // One to three ASCII digits, so signs, spaces and 1000 fail here; a value such
                    // as 16 or 200 is parsed and passed to SharingDistance.validate, whose result
                    // is stored.
                    if (!value.matches("[0-9]{1,3}")) throw invalid(lineNumber, "expected distance 1–128");
                    maxMenuDistance = SharingDistance.validate(Integer.parseInt(value));
                } else {
                    // Only the exact lowercase words pass, so True or yes fail here instead of
                    // parseBoolean silently reading them as false.
                    if (!value.equals("true") && !value.equals("false")) throw invalid(lineNumber, "expected true or false");
                    boolean enabled = Boolean.parseBoolean(value);
                    switch (id) {
                        case "allow_player_distance" -> allowPlayerDistance = enabled;
                        case "count_invisible_observers" -> countInvisibleObservers = enabled;
                        case "count_spectator_observers" -> countSpectatorObservers = enabled;
                        case "allow_observer_counter" -> allowObserverCounter = enabled;
                        case "allow_smooth_mode" -> allowSmoothMode = enabled;
                        default -> {}
                    }
                }
                continue;
            }
            // Network keys are checked for name, duplication and boolean form, but their values
            // are not kept in the config.
            if (section.equals("[network]")) {
                if (!id.equals("compact_packets") && !id.equals("translation_ids")) throw invalid(lineNumber, "unknown network option " + id);
                if (!seen.add("network:" + id)) throw invalid(lineNumber, "duplicate network option " + id);
                if (!value.equals("true") && !value.equals("false")) throw invalid(lineNumber, "expected true or false");
                continue;
            }
            // A length above two needs at least one character between the quotes, so "" is
            // rejected; the quotes are removed before the catalog lookup.
            if (id.length() <= 2 || !id.startsWith("\"") || !id.endsWith("\"")) throw invalid(lineNumber, "menu IDs must be double quoted");
            id = id.substring(1, id.length() - 1);
            if (!MenuCatalog.known(id)) throw invalid(lineNumber, "unknown menu " + id);
            // Bare ids go into seen, so a menu listed twice fails here.
            if (!seen.add(id)) throw invalid(lineNumber, "duplicate menu " + id);
            if (!value.equals("true") && !value.equals("false")) throw invalid(lineNumber, "expected true or false");
            // Replaces the default entry, and the LinkedHashMap keeps its catalog position.
            values.put(id, Boolean.valueOf(value));
        }
        // Checked after the loop, so the reported line is the last line counted.
        if (!sections.contains("[menus]")) throw invalid(lineNumber, "missing [menus] table");
        return new MenuConfig(values, maxMenuDistance, allowPlayerDistance, countInvisibleObservers,
                countSpectatorObservers, allowObserverCounter, allowSmoothMode);
    }
    private static IllegalArgumentException invalid(int line, String message) { return new IllegalArgumentException("line " + line + ": " + message); }

    /**
     * Emits the sharing table with defaults, a blank line, then [menus] with every catalog menu
     * set to true, each under its bilingual label.
     */
    public static String example() {
        StringBuilder out = new StringBuilder(sharingExample()).append("\n[menus]\n");
        for (MenuCatalog.Menu menu : MenuCatalog.menus())
            out.append('\n').append(menuLabel(menu)).append('"').append(menu.id()).append("\" = true\n");
        return out.toString();
    }
    /**
     * A single comment line with the English and Russian names; labelMenus and addNewMenus reuse
     * it so their labels match generated files.
     */
    private static String menuLabel(MenuCatalog.Menu menu) {
        return "# " + menu.english() + " / " + menu.russian() + "\n";
    }
    /**
     * Bilingual help placed above each sharing key; replaceGeneratedComments also uses these exact
     * lines to find and remove them before they are written again. Any other key throws.
     */
    private static String sharingDescription(String key) {
        return switch (key) {
            case "max_menu_distance" -> """
                    # max_menu_distance — English
                    # Maximum distance in blocks at which players can receive another player's menu.
                    # Range: 1–128; default: 8. Example: 16 allows owners to choose 1–16 blocks.
                    # If personal distance is disabled below, every owner uses this exact distance.
                    # max_menu_distance — Русский
                    # Максимальное расстояние в блоках для получения чужого меню.
                    # От 1 до 128; по умолчанию 8. Например, 16 позволяет выбрать от 1 до 16 блоков.
                    # Если личная настройка ниже выключена, у всех действует именно этот радиус.
                    """;
            case "allow_player_distance" -> """
                    # allow_player_distance — English
                    # true: owners may reduce their menu distance in F8, up to the maximum above.
                    # false: the slider is locked and all owners use max_menu_distance.
                    # Example: maximum 8, true -> an owner may choose 3; false -> everyone uses 8.
                    # Menu bans, player lists and allowed viewing sides still apply.
                    # allow_player_distance — Русский
                    # true: владелец может уменьшить радиус в F8, не превышая максимум выше.
                    # false: ползунок заблокирован, у всех действует max_menu_distance.
                    # Пример: максимум 8, true -> можно выбрать 3; false -> у всех радиус 8.
                    # Запреты меню, списки игроков и разрешённые стороны продолжают действовать.
                    """;
            case "count_invisible_observers" -> """
                    # count_invisible_observers — English
                    # false: players with the Invisibility effect receive menus but are not counted.
                    # true: count them like other recipients. Default: false.
                    # This does not change who may receive a menu or reveal player names.
                    # count_invisible_observers — Русский
                    # false: игроки с эффектом невидимости получают меню, но не учитываются в счётчике.
                    # true: учитывать их как остальных получателей. По умолчанию false.
                    # Настройка не меняет доступ к меню и не раскрывает имена игроков.
                    """;
            case "count_spectator_observers" -> """
                    # count_spectator_observers — English
                    # false: spectators (GM3) receive menus but do not appear in the owner's count.
                    # true: count them like other recipients. Default: false.
                    # A player who is also invisible must be permitted by both count settings.
                    # count_spectator_observers — Русский
                    # false: игроки в режиме наблюдателя (GM3) получают меню, но не входят в счётчик.
                    # true: учитывать их как остальных получателей. По умолчанию false.
                    # Если игрок ещё и невидим, его учёт должны разрешать обе настройки счётчика.
                    """;
            case "allow_observer_counter" -> """
                    # allow_observer_counter — English
                    # true: owners may enable the observer count and position its indicator in F8.
                    # false: no counts are sent, the indicator is hidden and both controls are locked.
                    # Menus still work. Personal preferences are restored when allowed again.
                    # allow_observer_counter — Русский
                    # true: владелец может включить счётчик в F8 и выбрать положение индикатора.
                    # false: число не передаётся, индикатор скрыт, обе настройки заблокированы.
                    # Меню продолжают работать. При разрешении личные настройки восстановятся.
                    """;
            case "allow_smooth_mode" -> """
                    # allow_smooth_mode — English
                    # true: observers may choose Economical or Smooth in F8. Default: true.
                    # false: everyone uses Economical; the display mode control is locked.
                    # Economical sends menus only while the character is on an allowed side.
                    # Smooth keeps receiving on both sides within range; the camera decides visibility.
                    # Example: rear-only menu, character in front, F5 camera behind: only Smooth shows it.
                    # Disabling Smooth saves hidden-side traffic. Personal preferences are preserved.
                    # allow_smooth_mode — Русский
                    # true: наблюдатель выбирает экономный или плавный режим в F8. По умолчанию true.
                    # false: у всех экономный режим, переключатель режима заблокирован.
                    # В экономном данные приходят, пока персонаж находится с разрешённой стороны.
                    # В плавном данные приходят с обеих сторон в пределах радиуса, видимость решает камера.
                    # Пример: меню видно сзади, персонаж спереди, камера F5 сзади — видно только в плавном.
                    # Запрет плавного режима экономит трафик со скрытой стороны. Личный выбор сохраняется.
                    """;
            default -> throw new IllegalArgumentException("Unknown sharing key " + key);
        };
    }
    /**
     * Default text per key: 8 for the distance, false for the two count_ keys and true for the
     * rest, the same booleans parse starts from.
     */
    private static String sharingDefault(String key) {
        return key.equals("max_menu_distance") ? "8"
                : key.startsWith("count_") ? "false" : "true";
    }
    private static String sharingExample() {
        StringBuilder out = new StringBuilder("[sharing]\n");
        for (String key : SHARING_KEYS) {
            // blank line between entries, but not right after the header
            if (out.length() > 10) out.append('\n');
            out.append(sharingDescription(key)).append(key).append(" = ")
                    .append(sharingDefault(key)).append('\n');
        }
        return out.toString();
    }
    /**
     * Rebuilds a user's [sharing] table: a description goes above each recognised key line, every
     * original line is kept verbatim, and keys the user left out are appended with defaults.
     * Descriptions are added unconditionally, so old ones must already be gone via
     * replaceGeneratedComments.
     */
    private static String describeSharing(String block) {
        StringBuilder out = new StringBuilder();
        Set<String> found = new HashSet<>();
        for (String raw : block.split("\\R")) {
            // Strips comments the way parse does, so a commented-out key line gets no description.
            String line = raw.split("#", 2)[0].strip();
            int equals = line.indexOf('=');
            String key = equals < 0 ? "" : line.substring(0, equals).strip();
            if (SHARING_KEYS.contains(key)) {
                // A blank line separates descriptions, except before the first key found or where
                // the output already ends with one.
                if (!out.toString().endsWith("\n\n") && !found.isEmpty()) out.append('\n');
                out.append(sharingDescription(key));
                found.add(key);
            }
            out.append(raw).append('\n');
        }
        // Missing keys follow the user's lines, in SHARING_KEYS order.
        for (String key : SHARING_KEYS) {
            if (!found.contains(key)) out.append('\n').append(sharingDescription(key))
                    .append(key).append(" = ").append(sharingDefault(key)).append('\n');
        }
        return out.toString();
    }
    /**
     * Puts the menu label above each line whose quoted id is in the catalog; other lines, unknown
     * ids included, pass through unchanged.
     */
    private static String labelMenus(String block) {
        Map<String, MenuCatalog.Menu> menusById = new HashMap<>();
        for (MenuCatalog.Menu menu : MenuCatalog.menus()) menusById.put(menu.id(), menu);
        StringBuilder out = new StringBuilder();
        for (String raw : block.split("\\R")) {
            String line = raw.strip();
            if (line.startsWith("\"")) {
                // end > 1 skips an empty id, and a line with no closing quote gives -1 and is
                // skipped too.
                int end = line.indexOf('"', 1);
                MenuCatalog.Menu menu = end > 1 ? menusById.get(line.substring(1, end)) : null;
                if (menu != null) out.append(menuLabel(menu));
            }
            out.append(raw).append('\n');
        }
        return out.toString();
    }
    /**
     * Removes every line whose stripped text equals a known generated comment line, plus bare '#'
     * lines, so regenerated comments do not pile up; a user comment with identical text is removed
     * as well.
     */
    private static String replaceGeneratedComments(String text) throws IOException {
        Set<String> legacy;
        // The relative name resolves against MenuConfig's package on the class path; a missing
        // resource becomes an IOException, so addNewMenus stops before writing.
        try (InputStream stream = MenuConfig.class.getResourceAsStream("legacy-config-comments.txt")) {
            if (stream == null) throw new IOException("Missing legacy WIGO config comments");
            legacy = new HashSet<>(new String(stream.readAllBytes(), StandardCharsets.UTF_8).lines().toList());
        }
        for (String key : SHARING_KEYS) {
            legacy.addAll(sharingDescription(key).lines().map(String::strip).toList());
        }
        StringBuilder kept = new StringBuilder();
        // Every kept line gets '\n'; because of the -1 split, text ending in a newline gains one
        // blank line, which the later stripTrailing calls discard.
        for (String line : text.split("\\R", -1)) {
            if (!legacy.contains(line.strip()) && !line.strip().equals("#")) kept.append(line).append('\n');
        }
        return kept.toString();
    }
    /**
     * CREATE_NEW makes the existence check and creation one step, so an existing file is never
     * overwritten and false is returned; toAbsolutePath gives a bare file name a parent directory
     * to create.
     */
    public static boolean createIfMissing(Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        try { Files.writeString(file, example(), StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW); return true; }
        catch (FileAlreadyExistsException ignored) { return false; }
    }

    /**
     * Parsing the original first rejects an invalid file before anything is changed and supplies
     * the old flags used for defaults below.
     */
    public static void addNewMenus(Path file) throws IOException {
        String original = Files.readString(file, StandardCharsets.UTF_8);
        MenuConfig previous = parse(original);
        String text = replaceGeneratedComments(original);
        StringBuilder added = new StringBuilder();
        for (MenuCatalog.Menu menu : MenuCatalog.menus()) {
            // These two ids are the only candidates for appending; other catalog menus missing
            // from the file stay allowed through parse defaults.
            if (!menu.id().equals("wigo:settings") && !menu.id().equals("minecraft:ender_chest")) continue;
            // Looks for an uncommented line starting with the quoted id followed by '=';
            // Pattern.quote keeps characters in the id from acting as regex syntax.
            boolean present = text.lines().map(l -> l.split("#", 2)[0].strip())
                    .anyMatch(l -> l.matches("\\\"" + Pattern.quote(menu.id()) + "\\\"\\s*=.*"));
            // The ender chest entry copies the old generic_9x3 flag, so a file with that set to
            // false gets the ender chest added as false; the settings menu is added as true.
            boolean allowed = !menu.id().equals("minecraft:ender_chest") || previous.allows("minecraft:generic_9x3");
            if (!present) added.append('\n').append(menuLabel(menu)).append('"').append(menu.id()).append("\" = ").append(allowed).append('\n');
        }

        // Header lines may carry spaces or tabs around them and a trailing comment; (?m) makes ^
        // and $ match at each line.
        Matcher headers = Pattern.compile("(?m)^[ \\t]*\\[(menus|network|sharing)\\][ \\t]*(?:#[^\\r\\n]*)?$").matcher(text);
        Map<String, String> blocks = new HashMap<>();
        String head = "";
        String name = null; int start = 0;
        // Text before the first header becomes head; each block runs from its own header to the
        // next one, with trailing whitespace replaced by one newline.
        while (headers.find()) {
            if (name == null) head = text.substring(0, headers.start());
            else blocks.put(name, text.substring(start, headers.start()).stripTrailing() + "\n");
            name = headers.group(1); start = headers.start();
        }
        if (name != null) blocks.put(name, text.substring(start).stripTrailing() + "\n");

        head = head.strip();
        if (!head.isEmpty()) head += "\n\n";
        String menuBlock = labelMenus(blocks.get("menus"));
        // From [network], only comments survive: each '#' remainder moves into head, and the
        // table's header and options are not written back.
        String networkNotes = blocks.getOrDefault("network", "").lines()
                .map(line -> { int comment = line.indexOf('#'); return comment < 0 ? "" : line.substring(comment).strip(); })
                .filter(line -> !line.isEmpty()).collect(Collectors.joining("\n"));
        if (!networkNotes.isEmpty()) head += networkNotes + "\n\n";
        // A file without [sharing] gets the full generated table with defaults.
        String sharingBlock = blocks.get("sharing");
        if (sharingBlock == null) sharingBlock = sharingExample();
        else sharingBlock = describeSharing(sharingBlock);
        // Final layout: head, sharing table, one blank line, the menus table with appended
        // entries, and a single trailing newline.
        text = head + sharingBlock.stripTrailing() + "\n\n" + (menuBlock.stripTrailing() + added).stripTrailing() + "\n";
        // Re-parsing throws if the rewrite produced invalid text, which leaves the file untouched.
        parse(text);
        // Writes only when the text changed, so an unchanged result causes no write.
        if (!text.equals(original)) Files.writeString(file, text, StandardCharsets.UTF_8);
    }
}
