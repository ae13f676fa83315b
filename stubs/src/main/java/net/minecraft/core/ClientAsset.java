// Stand-in for the host: an asset the client loads (here, a texture by path).
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
    record Texture(Identifier texturePath) {}
}
