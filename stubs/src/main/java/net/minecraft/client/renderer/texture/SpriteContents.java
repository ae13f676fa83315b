// Stand-in for the host: a sprite's image, known by name.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record SpriteContents(Identifier name) {}
