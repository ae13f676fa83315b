// Stand-in for the host: which font a text style uses.
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

public sealed interface FontDescription {
    FontDescription DEFAULT = new Resource(Identifier.withDefaultNamespace("default"));

    record Resource(Identifier id) implements FontDescription {}
}
