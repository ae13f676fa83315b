// Stand-in for the host: a language's region, name and writing direction.
package net.minecraft.client.resources.language;

public record LanguageInfo(String region, String name, boolean bidirectional) {
}
