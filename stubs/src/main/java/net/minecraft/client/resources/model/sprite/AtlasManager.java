// Stand-in for the host: resolves sprites through the texture manager's atlases.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class AtlasManager {
    public TextureAtlasSprite get(SpriteId id) {
        return ((TextureAtlas) Minecraft.getInstance().getTextureManager().getTexture(id.atlasLocation())).getSprite(id.texture());
    }
}
