// Stand-in for the host: the client's language, loaded from every namespace's lang files.
package net.minecraft.client.resources.language;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.FormattedCharSequence;

public class ClientLanguage extends Language {
    private final Map<String, String> storage;
    private final boolean defaultRightToLeft;

    private ClientLanguage(Map<String, String> storage, boolean defaultRightToLeft) {
        this.storage = storage;
        this.defaultRightToLeft = defaultRightToLeft;
    }

    /** Later languages in the list override earlier ones. */
    public static ClientLanguage loadFrom(ResourceManager resources, List<String> languages, boolean defaultRightToLeft) {
        Map<String, String> storage = new HashMap<>();
        for (String language : languages)
            for (String namespace : resources.getNamespaces())
                for (Resource resource : resources.getResourceStack(Identifier.fromNamespaceAndPath(namespace, "lang/" + language + ".json"))) {
                    try (InputStream in = resource.open()) {
                        loadFromJson(in, storage::put);
                    } catch (IOException | RuntimeException failure) {
                        System.err.println("[standin] skipped lang file " + namespace + ":" + language + ": " + failure);
                    }
                }
        // Unlike the game, which applies DeprecatedTranslationsInfo to the merged map before
        // copying it, this stub copies the map unchanged, so removed or renamed keys stay as they
        // were loaded.
        return new ClientLanguage(Map.copyOf(storage), defaultRightToLeft);
    }

    @Override public String getOrDefault(String key, String fallback) { return storage.getOrDefault(key, fallback); }

    @Override
    public FormattedCharSequence getVisualOrder(FormattedText text) {
        return FormattedBidiReorder.reorder(text, defaultRightToLeft);
    }
}
