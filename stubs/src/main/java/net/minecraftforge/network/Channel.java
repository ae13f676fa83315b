// Stand-in for Forge: a built channel; sends its payloads over a connection, either way.
package net.minecraftforge.network;

import java.util.Collections;
import java.util.Set;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public class Channel<MSG extends CustomPacketPayload> {
    private final Set<Identifier> clientbound, serverbound;

    Channel(Set<Identifier> clientbound, Set<Identifier> serverbound) {
        this.clientbound = clientbound;
        this.serverbound = serverbound;
    }

    /** True when the connection's other end receives this channel's payloads. */
    public boolean isRemotePresent(Connection connection) {
        return connection.isConnected() && (!Collections.disjoint(connection.remote().channels, clientbound)
                || !Collections.disjoint(connection.remote().channels, serverbound));
    }

    public void send(MSG message, Connection connection) {
        // The direction follows whether the payload's id is among the clientbound ids, whereas
        // Forge takes it from which side the connection is on; an id in both sets always goes out
        // clientbound.
        connection.send(clientbound.contains(message.type().id()) ? new ClientboundCustomPayloadPacket(message)
                : new ServerboundCustomPayloadPacket(message));
    }
}
