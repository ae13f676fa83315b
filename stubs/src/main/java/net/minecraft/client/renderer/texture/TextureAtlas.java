// Stand-in for the host: a texture atlas; each sprite asked for takes the next cell of a 16 x 16 grid.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureAtlas extends AbstractTexture {
    private final Identifier location;
    private final Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlas(Identifier location) { this.location = location; }

    public TextureAtlasSprite getSprite(Identifier name) {
        return sprites.computeIfAbsent(name, key -> {
            float u = sprites.size() % 16 / 16f, v = sprites.size() / 16 % 16 / 16f;
            return new TextureAtlasSprite(location, new SpriteContents(key), u, u + 1 / 16f, v, v + 1 / 16f);
        });
    }
}
