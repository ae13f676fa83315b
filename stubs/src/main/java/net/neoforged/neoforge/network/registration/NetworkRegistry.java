// Stand-in for NeoForge: which payloads the other end of a connection can receive.
package net.neoforged.neoforge.network.registration;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.resources.Identifier;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class NetworkRegistry {
    private NetworkRegistry() {}

    public static boolean hasChannel(ServerGamePacketListenerImpl listener, Identifier payload) {
        return listener.getConnection().remoteReceives(payload);
    }

    public static boolean hasChannel(ClientPacketListener listener, Identifier payload) {
        return listener.getConnection().remoteReceives(payload);
    }
}
