// Stand-in for the host: the selected language (the options' language code) and its loading.
package net.minecraft.client.resources.language;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Options;
import net.minecraft.locale.Language;
import net.minecraft.server.packs.resources.ResourceManager;

public class LanguageManager {
    private static final Map<String, LanguageInfo> LANGUAGES = Map.of("en_us", new LanguageInfo("US", "English", false));
    private final Options options;

    public LanguageManager(Options options) { this.options = options; }

    public String getSelected() { return options.languageCode; }

    public LanguageInfo getLanguage(String code) { return LANGUAGES.get(code); }

    /** Loads English under the selected language into the current Language. */
    public void onResourceManagerReload(ResourceManager resources) {
        String selected = getSelected();
        LanguageInfo info = getLanguage(selected);
        Language.inject(ClientLanguage.loadFrom(resources,
                selected.equals("en_us") ? List.of("en_us") : List.of("en_us", selected), info != null && info.bidirectional()));
    }
}
