// Stand-in for the host: hands a player's custom payloads to the receivers registered for them.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;

import standin.Payloads;

public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        super(connection);
        this.player = player;
        connection.setListener(packet -> {
            if (packet instanceof ServerboundCustomPayloadPacket custom) {
                var receiver = Payloads.SERVER_RECEIVERS.get(custom.payload().type().id());
                if (receiver != null) receiver.accept(custom.payload(), player);
            }
        });
    }

    public Connection getConnection() { return connection; }
}
