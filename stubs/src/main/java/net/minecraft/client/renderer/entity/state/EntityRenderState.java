// Stand-in for the host: what is drawn of an entity in a frame.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;

public class EntityRenderState {
    public EntityType<?> entityType;
    public double x, y, z;
    public int lightCoords = 15728880, outlineColor;
    public boolean isInvisible, displayFireAnimation;
    public Component nameTag, scoreText;
    public final List<Object> shadowPieces = new ArrayList<>();
}
