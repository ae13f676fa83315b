// Stand-in for the host: the small public API through which tests and the example drive the
// stand-in game (start a server with the mods, join players, open menus, tick, read what arrived).
package standin;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;

public final class Game {
    /** Compression threshold of new connections, as a dedicated server sets it; -1 turns compression off. */
    public static int compressionThreshold = 256;
    public final MinecraftServer server = new MinecraftServer();
    private final boolean serverWithWigo;

    private Game(boolean serverWithWigo) { this.serverWithWigo = serverWithWigo; }

    /** Starts a server whose game folder is {@code gameDir}, loading the mods first if this process has not. */
    public static Game start(Path gameDir) {
        return start(gameDir, true);
    }

    /** As {@link #start(Path)}; without WIGO the server's ends of the connections announce no payload channels. */
    public static Game start(Path gameDir, boolean serverWithWigo) {
        Hooks.gameDir = gameDir;
        Hooks.startMods();
        return new Game(serverWithWigo);
    }

    /**
     * Joins a player whose client is driven by the caller. With {@code withWigo} the client
     * announces the mod's clientbound payloads, as a client with the mod does.
     */
    public ServerPlayer join(String name, boolean withWigo) {
        var client = new Connection(compressionThreshold);
        var serverEnd = new Connection(compressionThreshold);
        Connection.pair(client, serverEnd);
        if (withWigo) client.channels.addAll(Payloads.CLIENTBOUND.keySet());
        if (serverWithWigo) serverEnd.channels.addAll(Payloads.SERVER_RECEIVERS.keySet());
        var uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        var player = new ServerPlayer(server.overworld(), new GameProfile(uuid, name));
        player.connection = new ServerGamePacketListenerImpl(serverEnd, player);
        server.getPlayerList().getPlayers().add(player);
        return player;
    }

    public void leave(ServerPlayer player) {
        server.getPlayerList().getPlayers().remove(player);
        Hooks.playerLeft(player);
        player.connection.getConnection().disconnect();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    public void stop() {
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) leave(player);
        server.stopServer();
    }

    /** The client's end of a player's connection. */
    public static Connection client(ServerPlayer player) {
        return player.connection.getConnection().remote();
    }

    /** Sends a payload from the player's client to the server. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        client(player).send(new ServerboundCustomPayloadPacket(payload));
    }

    /** The payloads the player's client received so far, oldest first. */
    public static List<CustomPacketPayload> received(ServerPlayer player) {
        List<CustomPacketPayload> payloads = new ArrayList<>();
        for (var packet : client(player).received)
            if (packet instanceof ClientboundCustomPayloadPacket custom) payloads.add(custom.payload());
        return payloads;
    }

    /** Opens a chest of the given rows holding the stacks, as the server does when a player uses one. */
    public static ChestMenu openChest(ServerPlayer player, int rows, ItemStack... stacks) {
        var container = new SimpleContainer(rows * 9);
        for (int i = 0; i < stacks.length; i++) container.setItem(i, stacks[i]);
        var menu = new ChestMenu(player.nextContainerCounter(), player.getInventory(), container, rows);
        player.openMenu(menu);
        return menu;
    }
}
