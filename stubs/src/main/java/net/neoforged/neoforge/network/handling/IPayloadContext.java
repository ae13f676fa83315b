// Stand-in for NeoForge: where a payload came from.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/**
 * Declares only player(), unlike NeoForge's context, which also has enqueueWork and reply.
 */
@FunctionalInterface
public interface IPayloadContext {
    /** The sending player on the server, the local player on the client. */
    Player player();
}
