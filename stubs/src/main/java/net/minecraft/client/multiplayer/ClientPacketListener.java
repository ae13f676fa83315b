// Stand-in for the host: the client's play connection, its player list and its handling of packets.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;

import standin.Payloads;

public class ClientPacketListener {
    private final Connection connection;
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();

    public ClientPacketListener(Connection connection) { this.connection = connection; }

    public Connection getConnection() { return connection; }

    public Collection<PlayerInfo> getOnlinePlayers() { return players.values(); }

    /** Replaces the player list with the given profiles, as the server's player info updates do. */
    public void updatePlayers(Collection<GameProfile> profiles) {
        players.clear();
        for (GameProfile profile : profiles) players.put(profile.id(), new PlayerInfo(profile));
    }

    /** Hands a custom payload to the receiver registered for its type; other packets are ignored. */
    public void handle(Packet<?> packet) {
        if (packet instanceof ClientboundCustomPayloadPacket custom) {
            var receiver = Payloads.CLIENT_RECEIVERS.get(custom.payload().type().id());
            if (receiver != null) receiver.accept(custom.payload());
        }
    }
}
