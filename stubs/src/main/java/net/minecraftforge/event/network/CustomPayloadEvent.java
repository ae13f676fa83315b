// Stand-in for Forge: a custom payload that arrived on a channel, with the connection it came on.
package net.minecraftforge.event.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class CustomPayloadEvent {
    private final Identifier channel;
    private final CustomPacketPayload payload;
    private final Context source;

    public CustomPayloadEvent(Identifier channel, CustomPacketPayload payload, Context source) {
        this.channel = channel;
        this.payload = payload;
        this.source = source;
    }

    /** The payload's id. */
    public Identifier getChannel() { return channel; }
    public CustomPacketPayload getPayload() { return payload; }
    public Context getSource() { return source; }

    public static final class Context {
        private final Connection connection;
        private final ServerPlayer sender;

        /** {@code sender} is the sending player on the server, null on the client. */
        public Context(Connection connection, ServerPlayer sender) {
            this.connection = connection;
            this.sender = sender;
        }

        public Connection getConnection() { return connection; }
        public ServerPlayer getSender() { return sender; }
    }
}
