// Stand-in for the host: the client's world, a list of entities and maps without blocks, in full light.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.BlockHitResult;

public class ClientLevel extends Level {
    private final List<Entity> entities = new ArrayList<>();
    private final Map<MapId, MapItemSavedData> maps = new HashMap<>();

    public Iterable<Entity> entitiesForRendering() { return entities; }

    public void addEntity(Entity entity) {
        removeEntity(entity.getId());
        entities.add(entity);
    }

    public void removeEntity(int id) { entities.removeIf(entity -> entity.getId() == id); }

    @Override
    public Entity getEntity(int id) {
        for (Entity entity : entities) if (entity.getId() == id) return entity;
        return null;
    }

    public Player getPlayerByUUID(UUID id) {
        for (Entity entity : entities) if (entity instanceof Player player && player.getUUID().equals(id)) return player;
        return null;
    }

    public MapItemSavedData getMapData(MapId id) { return maps.get(id); }
    /** Keeps a map's data as the server sent it. */
    public void overrideMapData(MapId id, MapItemSavedData data) { maps.put(id, data); }

    /** No blocks: every ray misses at its end. */
    public BlockHitResult clip(ClipContext context) { return BlockHitResult.miss(context.to(), Direction.UP); }

    /**
     * Always full light, whereas the game's level works it out from sky and block light at the
     * position.
     */
    public int getMaxLocalRawBrightness(BlockPos pos) { return 15; }
}
