// Stand-in for the host: the client's textures by id; an atlas is made on first use.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public AbstractTexture getTexture(Identifier id) {
        // Unknown ids get a blank 16x16 texture, where the game loads the texture from resources.
        return textures.computeIfAbsent(id, key -> key.getPath().startsWith("textures/atlas/") ? new TextureAtlas(key)
                : new DynamicTexture(key.toString(), 16, 16, true));
    }

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture previous = textures.put(id, texture);
        if (previous != null && previous != texture) previous.close();
    }

    public void release(Identifier id) {
        AbstractTexture texture = textures.remove(id);
        if (texture != null) texture.close();
    }
}
