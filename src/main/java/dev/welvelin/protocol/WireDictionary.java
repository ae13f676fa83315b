/*
 * Builds three lookup tables when the class loads: general values (a fixed word list followed by
 * resources.txt), translation keys, and language names. Each string maps to its list index, and
 * the id, key and language methods return that index, or -1 when the string is absent. Indices
 * follow file order, so two peers get the same indices and the same SHA-256 HASH only when their
 * resource files match exactly. A missing file or a failed digest aborts class initialization.
 */
package dev.welvelin.protocol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public final class WireDictionary {
    /**
     * Split on single spaces, so these words take the lowest indices in VALUES, in this order;
     * reordering them shifts every index after them.
     */
    private static final String COMMON =
            "op actor session revision kind window x y hover share receive version menu panel rules title count id "
                    + "components slots carried rows size name yaw width height full rect changes needed blocked type "
                    + "carriedCount uiRevision network_hello network_ready network_reset decode_error format "
                    + "translations dictionary compact legacy none chest inventory gui unsupported open close cursor "
                    + "patch commit update ui_begin ui_patch ui_commit ui_update ui_demand ui_resync share_rules "
                    + "server_rules drag r t e b s a i o k v h n m l z q c labels crafting text_request text_reply "
                    + "reference request value serverTime $text minecraft:default minecraft:uniform minecraft:alt "
                    + "minecraft:damage minecraft:enchantment_glint_override smooth side BOTH FRONT BACK";
    /**
     * Static initializers run in textual order, so KEYS and LANGUAGES are already loaded when the
     * static block runs.
     */
    public static final List<String> KEYS = load("translation-keys.txt");
    public static final List<String> LANGUAGES = load("languages.txt");
    public static final List<String> VALUES;
    public static final String HASH;
    private static final Map<String, Integer> ids = new HashMap<>();
    private static final Map<String, Integer> keyIds = new HashMap<>();
    private static final Map<String, Integer> languageIds = new HashMap<>();

    static {
        // LinkedHashSet keeps the first occurrence, so a resources.txt line that repeats a common
        // word is dropped and indices stay dense.
        LinkedHashSet<String> values = new LinkedHashSet<>(Arrays.asList(COMMON.split(" ")));
        values.addAll(load("resources.txt"));
        VALUES = List.copyOf(values);
        // Keeps every index within 0 to 65535.
        if (VALUES.size() > 65536 || KEYS.size() > 65536 || LANGUAGES.size() > 65536) throw new IllegalStateException("WIGO dictionary limit");
        for (int i = 0; i < VALUES.size(); i++) ids.put(VALUES.get(i), i);
        // KEYS and LANGUAGES are not deduplicated, so a repeated line maps to its last index
        // because put overwrites.
        for (int i = 0; i < KEYS.size(); i++) keyIds.put(KEYS.get(i), i);
        for (int i = 0; i < LANGUAGES.size(); i++) languageIds.put(LANGUAGES.get(i), i);
        try {
            // Fingerprint of all three tables so both sides can verify they share the same dictionary
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The newline after each entry keeps ["ab", "c"] and ["a", "bc"] from hashing alike;
            // tables are fed in the order VALUES, KEYS, LANGUAGES.
            for (List<String> list : List.of(VALUES, KEYS, LANGUAGES)) for (String value : list) digest.update((value + '\n').getBytes(StandardCharsets.UTF_8));
            HASH = HexFormat.of().formatHex(digest.digest());
        } catch (Exception failure) {
            throw new ExceptionInInitializerError(failure);
        }
    }

    private WireDictionary() {}

    private static List<String> load(String file) {
        try (InputStream stream = WireDictionary.class.getResourceAsStream(file)) {
            if (stream == null) throw new IOException("Missing WIGO dictionary " + file);
            // Empty lines are skipped but lines are not trimmed, so a trailing space stays part of
            // the entry.
            return new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).lines().filter(s -> !s.isEmpty()).toList();
        } catch (IOException failure) {
            throw new ExceptionInInitializerError(failure);
        }
    }

    /**
     * Returns -1 for any value not in VALUES.
     */
    public static int id(String value) { return ids.getOrDefault(value, -1); }
    public static int key(String value) { return keyIds.getOrDefault(value, -1); }
    public static int language(String value) { return languageIds.getOrDefault(value, -1); }
}
