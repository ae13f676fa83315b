// Stand-in for the host: a player on the server, with its connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    private int nextContainerId;

    public ServerPlayer(ServerLevel level, GameProfile gameProfile) { super(level, gameProfile); }

    @Override public ServerLevel level() { return (ServerLevel) level; }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public int nextContainerCounter() { return nextContainerId = nextContainerId % 100 + 1; }
}
