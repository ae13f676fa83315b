/*
 * Lifts the panel height when a downward ray finds a floor above the mesh's lowest point.
 */
package dev.welvelin.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Raises the panel onto the floor below it when its lowest point would sink into a block. */
public final class PanelPlacement {
    /** The contact is the tilted mesh's lowest point, not its centre. */
    public static double height(ClientLevel level, Player actor, Vec3 player, double x, double z,
            double requested, PanelShape.Vertex[] mesh, int pitch) {
        double radians = Math.toRadians(pitch), cos = Math.cos(radians), sin = Math.sin(radians);
        double drop = Double.POSITIVE_INFINITY;
        for (PanelShape.Vertex vertex : mesh)
            drop = Math.min(drop, vertex.y() * cos - vertex.z() * sin);
        double lowest = player.y + requested + drop, eye = player.y + 0.25;
        // A lowest point at or above player.y + 0.25 needs no ground check.
        if (lowest >= eye) return requested;
        // Casts down from that height to 0.025 below the lowest point, against colliders and
        // ignoring fluids.
        ClipContext check = new ClipContext(new Vec3(x, eye, z), new Vec3(x, lowest - 0.025, z),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, actor);
        BlockHitResult ground = level.clip(check);
        // Only a hit on an upward face from outside a block counts.
        if (ground.getType() != HitResult.Type.BLOCK || ground.isInside() || ground.getDirection() != Direction.UP)
            return requested;
        // Raises the panel so its lowest point sits 0.025 above the hit, and never lowers it below
        // the request.
        return Math.max(requested, ground.getLocation().y + 0.025 - player.y - drop);
    }

    private PanelPlacement() {}
}
