/*
 * Turns displayed caption strings into compact references to translation keys, and turns those
 * references back into text, using the client's own language files. reference gets the selected
 * language's Data from load, which builds it lazily and caches it per resource manager. It tries
 * an exact match on literal text first, then a cached guess, then a regex match against argument
 * templates, and records each produced reference in originals. resolve goes the other way: it
 * formats a key's template with its arguments, recursing through format for nested references, and
 * falls back to originals or throws Missing. Every public method synchronizes on the instance, and
 * all of them share the three caches.
 */
package dev.welvelin.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

import dev.welvelin.protocol.ProtocolText;
import dev.welvelin.protocol.WireDictionary;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.FormattedBidiReorder;
import net.minecraft.client.resources.language.LanguageInfo;
import net.minecraft.locale.DeprecatedTranslationsInfo;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class LocalTranslations implements ProtocolText.Provider {
    /**
     * A parsed format with at least one argument slot. key is its position in WireDictionary.KEYS,
     * pattern captures each slot in order, arguments holds the zero-based argument index for each
     * slot, and prefix is the literal text before the first slot, used as a cheap filter before
     * the regex runs.
     */
    private record Template(int key, String format, Pattern pattern, List<Integer> arguments, String prefix) {
    }

    /**
     * One language's merged key-to-format map, plus reverse indexes from literal text to key id in
     * logical order and in bidi-reordered visual order, the templates for text with arguments, and
     * whether the language is right-to-left.
     */
    private record Data(
        Map<String, String> values,
        Map<String, Integer> logical,
        Map<String, Integer> visual,
        List<Template> templates,
        boolean rtl
    ) {
    }

    /**
     * Access-ordered, so the first key in iteration is the least recently used one, and load
     * evicts it once 16 languages are held. A null value records a language whose own files could
     * not be read, so they are not read again.
     */
    private final Map<String, Data> loaded = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Maps a reference's JSON string to the caption it stood for, so original and resolve can
     * return text that local files cannot rebuild. Insertion-ordered and trimmed oldest-first to
     * 1,024 entries.
     */
    private final LinkedHashMap<String, String> originals = new LinkedHashMap<>();
    /**
     * Guess results keyed by language, order flag and caption. JsonNull marks a failed guess so
     * the template scan is not repeated. Capped at 2,048 entries, oldest first.
     */
    private final LinkedHashMap<String, JsonElement> guesses = new LinkedHashMap<>();
    /**
     * The resource manager the caches were built from, compared by identity so that swapping in a
     * new manager empties loaded and guesses.
     */
    private Object resources;
    /**
     * Matches %s, positional %N$s and the escaped %%; group 1 holds N when it is present.
     */
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?s|%%");

    private synchronized Data load(String language) {
        Minecraft minecraft = Minecraft.getInstance();
        ResourceManager resources = minecraft.getResourceManager();
        if (this.resources != resources) {
            loaded.clear();
            guesses.clear();
            this.resources = resources;
        }
        if (loaded.containsKey(language)) {
            return loaded.get(language);
        }
        // Eviction happens before the new entry is inserted, so the cache never holds more than 16
        // languages.
        if (loaded.size() >= 16) {
            loaded.remove(loaded.keySet().iterator().next());
        }

        Map<String, String> values = new HashMap<>();
        boolean primaryLoaded = false;
        // English is read first and the target locale second, so target strings overwrite English
        // ones and keys the target lacks keep their English text. Within a locale, minecraft comes
        // before wigo, and each later file's entries overwrite earlier ones.
        for (String locale : language.equals("en_us") ? List.of("en_us") : List.of("en_us", language)) {
            for (String namespace : List.of("minecraft", "wigo")) {
                for (Resource resource : resources.getResourceStack(Identifier.fromNamespaceAndPath(
                    namespace,
                    "lang/" + locale + ".json"
                ))) {
                    try (var reader = resource.openAsReader()) {
                        var json = JsonParser.parseReader(reader).getAsJsonObject();
                        for (var entry : json.entrySet()) {
                            if (entry.getValue().isJsonPrimitive()) {
                                values.put(
                                    entry.getKey(),
                                    entry.getValue().getAsString()
                                        .replaceAll("%(\\d+\\$)?[\\d.]*[df]", "%$1s")
                                );
                            }
                        }
                        // Success is counted only when a file of the requested locale parsed; for
                        // en_us, the requested locale is English itself.
                        if (locale.equals(language)) {
                            primaryLoaded = true;
                        }
                    } catch (IOException | RuntimeException ignored) {
                        // Unreadable or invalid translation files are skipped.
                    }
                }
            }
        }
        if (!primaryLoaded) {
            loaded.put(language, null);
            return null;
        }
        // Apply vanilla's removed-key remap after all language files are loaded
        DeprecatedTranslationsInfo.loadFromDefaultResource().applyToMap(values);
        // An unknown LanguageInfo counts as left-to-right.
        LanguageInfo info = minecraft.getLanguageManager().getLanguage(language);
        boolean rtl = info != null && info.bidirectional();
        Map<String, Integer> logical = new HashMap<>();
        Map<String, Integer> visual = new HashMap<>();
        List<Template> templates = new ArrayList<>();
        // Key ids are list positions in WireDictionary.KEYS, and putIfAbsent keeps the lowest id
        // when several keys share the same text.
        for (int id = 0; id < WireDictionary.KEYS.size(); id++) {
            String format = values.get(WireDictionary.KEYS.get(id));
            // The 2048-character cap is the same limit resolve applies to expanded text.
            if (format == null || format.length() > 2048) {
                continue;
            }
            // Text without any % is found only by exact lookup, under both its logical form and
            // its reordered visual form.
            if (!format.contains("%")) {
                logical.putIfAbsent(format, id);
                visual.putIfAbsent(visual(format, rtl), id);
                continue;
            }
            Matcher scan = ARGUMENT.matcher(format);
            StringBuilder regex = new StringBuilder("^");
            StringBuilder fixed = new StringBuilder();
            List<Integer> arguments = new ArrayList<>();
            int last = 0;
            int sequential = 0;
            String prefix = "";
            // Each placeholder is visited in turn. The literal text before it is quoted into the
            // regex and appended to fixed, and %% adds a literal percent to both. Example: "Hello
            // %s and %2$s!" gives arguments [0, 1], prefix "Hello " and fixed "Hello  and !".
            while (scan.find()) {
                String literal = format.substring(last, scan.start());
                regex.append(Pattern.quote(literal));
                fixed.append(literal);
                if (scan.group().equals("%%")) {
                    regex.append("%");
                    fixed.append('%');
                    last = scan.end();
                    continue;
                }
                // prefix stops at the first argument slot but does include any %% already turned
                // into %.
                if (arguments.isEmpty()) {
                    prefix = fixed.toString();
                }
                // A lazy capture limited to 256 characters keeps each argument short and bounds
                // the backtracking.
                regex.append("(.{0,256}?)");
                // This uses the same numbering as format: unnumbered slots count up from 0 on
                // their own, and %N$s maps to N-1.
                arguments.add(scan.group(1) == null ? sequential++ : Integer.parseInt(scan.group(1)) - 1);
                last = scan.end();
            }
            regex.append(Pattern.quote(format.substring(last))).append('$');
            fixed.append(format.substring(last));
            // A format whose only % signs are %% escapes is plain text once unescaped, so it is
            // indexed like a literal.
            if (arguments.isEmpty()) {
                logical.putIfAbsent(fixed.toString(), id);
                visual.putIfAbsent(visual(fixed.toString(), rtl), id);
                continue;
            }
            // Only templates with enough fixed text and few, small argument indices are used for matching
            if (arguments.size() > 16 || fixed.length() < 6
                || arguments.stream().anyMatch(argument -> argument < 0 || argument >= 16)) {
                continue;
            }
            // DOTALL lets captured arguments span line breaks.
            templates.add(new Template(id, format, Pattern.compile(regex.toString(), Pattern.DOTALL), List.copyOf(arguments), prefix));
        }
        Data data = new Data(Map.copyOf(values), Map.copyOf(logical), Map.copyOf(visual), List.copyOf(templates), rtl);
        loaded.put(language, data);
        return data;
    }

    /**
     * Returns the code points of component in the order FormattedBidiReorder lays them out for the
     * given direction, with style dropped.
     */
    private static String visual(String component, boolean rtl) {
        StringBuilder out = new StringBuilder();
        FormattedBidiReorder.reorder(
            FormattedText.of(component),
            rtl
        ).accept((position, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    /**
     * Returns null when the selected language is not in WireDictionary, when its files did not
     * load, or when no key fits. Otherwise it returns a reference whose argument array is empty
     * for exact matches, or holds the captured strings for template guesses.
     */
    @Override
    public synchronized JsonElement reference(String component, boolean visualOrder) {
        String language = Minecraft.getInstance().getLanguageManager().getSelected();
        int languageId = WireDictionary.language(language);
        if (languageId < 0) {
            return null;
        }
        Data data = load(language);
        if (data == null) {
            return null;
        }
        // Exact hits are not stored in guesses, because the Data indexes already answer them
        // directly.
        Integer exact = (visualOrder ? data.visual : data.logical).get(component);
        if (exact != null) {
            return remember(ProtocolText.reference(exact, languageId, new JsonArray(), visualOrder), component);
        }
        // The \0 separators keep the language, the flag and the caption from running into one
        // another in the key.
        String cacheKey = language + '\0' + visualOrder + '\0' + component;
        if (guesses.containsKey(cacheKey)) {
            JsonElement cached = guesses.get(cacheKey);
            // deepCopy keeps the caller's changes from reaching the cached element.
            return cached.isJsonNull() ? null : cached.deepCopy();
        }
        if (visualOrder && data.rtl) {
            // A regular-expression guess cannot exactly reconstruct a
            // visual-order RTL translation.
            return null;
        }
        // Templates are tried in key-id order, and the first verified match wins.
        for (Template template : data.templates) {
            if (!component.startsWith(template.prefix)) {
                continue;
            }
            Matcher match = template.pattern.matcher(component);
            if (!match.matches()) {
                continue;
            }
            // A repeated argument index must capture the same text in every slot. For example,
            // "%1$s vs %1$s" rejects "a vs b".
            Map<Integer, String> arguments = new HashMap<>();
            boolean consistent = true;
            for (int index = 0; index < template.arguments.size(); index++) {
                int argument = template.arguments.get(index);
                String previous = arguments.putIfAbsent(argument, match.group(index + 1));
                if (previous != null && !previous.equals(match.group(index + 1))) {
                    consistent = false;
                    break;
                }
            }
            if (!consistent) {
                continue;
            }
            // count is the highest index plus one. Unused indices get "" so that positions line
            // up; if only %2$s is used, the result is ["", x].
            int count = arguments.keySet().stream().max(Integer::compareTo).orElse(-1) + 1;
            JsonArray args = new JsonArray();
            for (int index = 0; index < count; index++) {
                args.add(arguments.getOrDefault(index, ""));
            }
            // A guess is accepted only if formatting its captured arguments reproduces the caption
            // exactly; otherwise the next template is tried.
            if (!format(template.format, args).equals(component)) {
                continue;
            }
            JsonElement reference = remember(ProtocolText.reference(template.key, languageId, args, visualOrder), component);
            guess(cacheKey, reference);
            return reference;
        }
        guess(cacheKey, JsonNull.INSTANCE);
        return null;
    }

    /**
     * Insertion order makes the first key the oldest one, so it is evicted first.
     */
    private void guess(String cacheKey, JsonElement result) {
        guesses.put(cacheKey, result);
        while (guesses.size() > 2_048) {
            guesses.remove(guesses.keySet().iterator().next());
        }
    }

    /**
     * Keys on the reference's JSON text, so references with equal content share one entry. Putting
     * an existing key again replaces the caption but keeps its original position in the eviction
     * order.
     */
    private JsonElement remember(JsonElement reference, String component) {
        originals.put(reference.toString(), component);
        while (originals.size() > 1_024) {
            originals.remove(originals.keySet().iterator().next());
        }
        return reference;
    }

    /**
     * Returns null when the reference was never remembered or has been evicted.
     */
    public synchronized String original(JsonElement reference) {
        return originals.get(reference.toString());
    }

    /**
     * Lets callers register the caption for a reference built elsewhere, so resolve can still
     * return it when the local files lack that key.
     */
    public synchronized void fallback(JsonElement reference, String component) {
        remember(reference, component);
    }

    /**
     * Setting resources to null makes the next load rebuild from the current resource manager.
     */
    public synchronized void reload() {
        loaded.clear();
        originals.clear();
        guesses.clear();
        resources = null;
    }

    /**
     * Drops every cache, including originals, so previously produced references can no longer be
     * answered from remembered text.
     */
    public synchronized void reset() {
        loaded.clear();
        originals.clear();
        guesses.clear();
        resources = null;
    }

    /**
     * key and language are indices into WireDictionary.KEYS and LANGUAGES. When no template is
     * found, the remembered original is returned if there is one; otherwise Missing carries the
     * reference.
     */
    @Override
    public synchronized String resolve(int key, int language, JsonArray arguments, boolean visualOrder) {
        // The reference is built up front because it is needed both for the originals lookup and
        // for Missing.
        JsonElement reference = ProtocolText.reference(key, language, arguments, visualOrder);
        Data data = load(WireDictionary.LANGUAGES.get(language));
        String template = data == null ? null : data.values.get(WireDictionary.KEYS.get(key));
        if (template == null) {
            String original = originals.get(reference.toString());
            if (original != null) {
                return original;
            }
            throw new Missing(reference);
        }
        String formatted = format(template, arguments);
        // The limit is checked after expansion, because nested references can make the text grow
        // well beyond the template.
        if (formatted.length() > 2048) {
            throw new IllegalArgumentException("Expanded WIGO caption");
        }
        // Visual reordering is applied once, to the whole expanded string.
        return visualOrder ? visual(formatted, data.rtl) : formatted;
    }

    /**
     * Expands slots left to right. Plain arguments are inserted as strings. A nested reference's
     * $text array holds key, language, arguments and the order flag, and it is resolved
     * recursively, so a Missing from inside it propagates. Example: "%s joined" with ["abc"] gives
     * "abc joined".
     */
    private String format(String template, JsonArray arguments) {
        Matcher scan = ARGUMENT.matcher(template);
        StringBuilder formatted = new StringBuilder();
        int last = 0;
        int sequential = 0;
        while (scan.find()) {
            formatted.append(template, last, scan.start());
            if (scan.group().equals("%%")) {
                formatted.append('%');
            } else {
                // "%s %s %1$s" uses indices 0, 1, 0.
                int index = scan.group(1) == null ? sequential++ : Integer.parseInt(scan.group(1)) - 1;
                if (index < 0 || index >= arguments.size()) {
                    throw new IllegalArgumentException("Missing WIGO caption argument");
                }
                JsonElement argument = arguments.get(index);
                if (ProtocolText.isReference(argument)) {
                    JsonArray nested = argument.getAsJsonObject().getAsJsonArray("$text");
                    formatted.append(resolve(
                        nested.get(0).getAsInt(),
                        nested.get(1).getAsInt(),
                        nested.get(2).getAsJsonArray(),
                        nested.get(3).getAsBoolean()
                    ));
                } else {
                    formatted.append(argument.getAsString());
                }
            }
            last = scan.end();
        }
        return formatted.append(template.substring(last)).toString();
    }

    /**
     * Thrown by resolve when neither the language files nor the remembered originals supply the
     * text; reference tells callers which caption failed.
     */
    public static final class Missing extends RuntimeException {
        public final JsonElement reference;

        Missing(JsonElement reference) {
            super("Missing local Minecraft translation");
            this.reference = reference;
        }
    }
}
