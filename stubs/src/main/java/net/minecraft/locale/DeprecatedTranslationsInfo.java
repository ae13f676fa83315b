// Stand-in for the host: translation keys the game removed or renamed (none in the stand-in).
package net.minecraft.locale;

import java.util.List;
import java.util.Map;

public record DeprecatedTranslationsInfo(List<String> removed, Map<String, String> renamed) {
    public static DeprecatedTranslationsInfo loadFromDefaultResource() {
        return new DeprecatedTranslationsInfo(List.of(), Map.of());
    }

    public void applyToMap(Map<String, String> translations) {
        removed.forEach(translations::remove);
        renamed.forEach((from, to) -> {
            String value = translations.remove(from);
            if (value != null) translations.put(to, value);
        });
    }
}
