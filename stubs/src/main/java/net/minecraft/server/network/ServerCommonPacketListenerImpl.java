// Stand-in for the host: the server's side of a player's connection.
package net.minecraft.server.network;

import net.minecraft.network.Connection;

public class ServerCommonPacketListenerImpl {
    protected final Connection connection;

    public ServerCommonPacketListenerImpl(Connection connection) { this.connection = connection; }
}
