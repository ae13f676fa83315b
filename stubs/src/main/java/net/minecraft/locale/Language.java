// Stand-in for the host: the current language's translations and its display ordering of text.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.client.resources.language.FormattedBidiReorder;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public abstract class Language {
    private static Language instance;

    public static synchronized Language getInstance() {
        if (instance == null) instance = loadDefault();
        return instance;
    }

    public static synchronized void inject(Language language) { instance = language; }

    /** Vanilla's English strings only, until the client loads its languages. */
    private static Language loadDefault() {
        Map<String, String> strings = new HashMap<>();
        try (InputStream in = Language.class.getResourceAsStream("/assets/minecraft/lang/en_us.json")) {
            if (in != null) loadFromJson(in, strings::put);
        } catch (IOException _) {
            // No strings: keys show as themselves.
        }
        return new Language() {
            @Override public String getOrDefault(String key, String fallback) { return strings.getOrDefault(key, fallback); }
            @Override public FormattedCharSequence getVisualOrder(FormattedText text) {
                return FormattedBidiReorder.reorder(text, false);
            }
        };
    }

    /** Reads a lang JSON file; %d and %f placeholders become %s as the game only formats strings. */
    public static void loadFromJson(InputStream in, BiConsumer<String, String> output) {
        var json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (var entry : json.entrySet())
            if (entry.getValue().isJsonPrimitive())
                output.accept(entry.getKey(), entry.getValue().getAsString().replaceAll("%(\\d+\\$)?[\\d.]*[df]", "%$1s"));
    }

    public String getOrDefault(String key) { return getOrDefault(key, key); }

    public abstract String getOrDefault(String key, String fallback);

    public abstract FormattedCharSequence getVisualOrder(FormattedText text);
}
