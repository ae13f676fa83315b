/*
 * Loads exactly 256 distinct translation keys from the short-text-keys.txt resource and gives each
 * a one-byte alias: its line position. It maps aliases to WireDictionary key ids and back. A
 * SHA-256 hash of the list lets a peer's hello show that it holds the same dictionary. Any load or
 * check failure becomes an ExceptionInInitializerError, so the class cannot be used at all.
 */
package dev.welvelin.protocol;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;

/** Versioned one-byte aliases for translation keys in short text mode. */
public final class ShortTextDictionary {
    public static final int VERSION = 1;
    public static final List<String> KEYS;
    public static final String HASH;
    /**
     * aliases is indexed by WireDictionary key id and holds -1 for keys without an alias; keys is
     * indexed by alias.
     */
    private static final int[] aliases = new int[WireDictionary.KEYS.size()];
    private static final int[] keys = new int[256];
    static {
        Arrays.fill(aliases, -1);
        try (InputStream input = ShortTextDictionary.class.getResourceAsStream("short-text-keys.txt")) {
            if (input == null) throw new IOException("Missing short text dictionary");
            // Blank lines are dropped, so they do not count toward the 256 entries or shift the
            // aliases.
            KEYS = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8)).lines()
                    .filter(s -> !s.isEmpty()).toList();
            // The language check also keeps every language index below 256.
            if (KEYS.size() != 256 || new HashSet<>(KEYS).size() != 256 || WireDictionary.LANGUAGES.size() > 256)
                throw new IOException("Invalid short dictionary size");
            for (int i = 0; i < KEYS.size(); i++) {
                int key = WireDictionary.key(KEYS.get(i));
                if (key < 0) throw new IOException("Unknown short text key");
                keys[i] = key;
                aliases[key] = i;
            }
            var digest = MessageDigest.getInstance("SHA-256");
            // The hash covers each key plus a newline in file order, so reordering the file
            // changes HASH even when the key set is the same.
            for (String key : KEYS) digest.update((key + "\n").getBytes(StandardCharsets.UTF_8));
            HASH = HexFormat.of().formatHex(digest.digest());
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }
    private ShortTextDictionary() { }

    /**
     * Returns -1 both for out-of-range ids and for keys without an alias.
     */
    public static int alias(int key) {
        return key >= 0 && key < aliases.length ? aliases[key] : -1;
    }

    public static int key(int alias) {
        // Unlike alias(), this throws on bad input instead of returning -1.
        if (alias < 0 || alias >= 256) throw new IllegalArgumentException("Short text alias");
        return keys[alias];
    }

    public static boolean supports(JsonObject hello) {
        JsonElement format = hello.get("textFormat");
        JsonElement dictionary = hello.get("textDictionary");
        // textFormat is compared through its string form, so 1 matches VERSION but 1.0 does not.
        return format != null && format.isJsonPrimitive() && format.getAsJsonPrimitive().isNumber()
                && format.getAsString().equals(Integer.toString(VERSION)) && dictionary != null
                && dictionary.isJsonPrimitive() && dictionary.getAsJsonPrimitive().isString()
                && HASH.equals(dictionary.getAsString());
    }
}
