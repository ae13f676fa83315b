// Stand-in for the host: turns a map's saved data into a map render state: its texture, filled from the
// packed colors; the stand-in's maps have no decorations.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.MapRenderState;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapRenderer {
    public void extractRenderState(MapId id, MapItemSavedData data, MapRenderState state) {
        state.texture = Identifier.withDefaultNamespace("map/" + id.id());
        var texture = new DynamicTexture("Map " + id.id(), 128, 128, true);
        for (int i = 0; i < data.colors.length; i++)
            texture.getPixels().setPixel(i % 128, i / 128, MapColor.getColorFromPackedId(Byte.toUnsignedInt(data.colors[i])));
        texture.upload();
        Minecraft.getInstance().getTextureManager().register(state.texture, texture);
        state.decorations.clear();
    }
}
