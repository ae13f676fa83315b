// Stand-in for the host: a ray's hit on a block face, or its miss.
package net.minecraft.world.phys;

import net.minecraft.core.Direction;

/**
 * Keeps no block position, unlike the game's, which also has getBlockPos.
 */
public class BlockHitResult extends HitResult {
    private final boolean miss;
    private final Direction direction;
    private final boolean inside;

    public BlockHitResult(Vec3 location, Direction direction, boolean inside) {
        this(false, location, direction, inside);
    }

    private BlockHitResult(boolean miss, Vec3 location, Direction direction, boolean inside) {
        super(location);
        this.miss = miss;
        this.direction = direction;
        this.inside = inside;
    }

    public static BlockHitResult miss(Vec3 location, Direction direction) {
        return new BlockHitResult(true, location, direction, false);
    }

    @Override public Type getType() { return miss ? Type.MISS : Type.BLOCK; }
    public Direction getDirection() { return direction; }
    public boolean isInside() { return inside; }
}
