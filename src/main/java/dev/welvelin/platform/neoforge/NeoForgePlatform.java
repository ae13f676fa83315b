/*
 * Implements Platform.Bindings on NeoForge. Each canSend check asks NetworkRegistry whether the
 * peer has the payload's channel, and each send passes the payload to NeoForge's packet
 * distributors. State goes from the server to a player, while Activity and Gui go from this client
 * to its server. The config path and mod presence come from FML.
 */
package dev.welvelin.platform.neoforge;

import dev.welvelin.platform.Platform;
import dev.welvelin.protocol.Wire;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class NeoForgePlatform implements Platform.Bindings {

    @Override
    public boolean canSend(ServerPlayer player) {
        // This is checked per player because the channels are registered as optional, so a peer
        // without them can still be connected.
        return NetworkRegistry.hasChannel(player.connection, Wire.State.TYPE.id());
    }

    @Override
    public void send(ServerPlayer player, Wire.State state) {
        PacketDistributor.sendToPlayer(player, state);
    }

    @Override
    public boolean canSendActivity() {
        // getConnection returns null when the client has no server connection, so both client
        // checks answer false instead of failing.
        var connection = Minecraft.getInstance().getConnection();
        return connection != null && NetworkRegistry.hasChannel(connection, Wire.Activity.TYPE.id());
    }

    @Override
    public boolean canSendGui() {
        var connection = Minecraft.getInstance().getConnection();
        return connection != null && NetworkRegistry.hasChannel(connection, Wire.Gui.TYPE.id());
    }

    @Override
    public void send(Wire.Activity activity) {
        ClientPacketDistributor.sendToServer(activity);
    }

    @Override
    public void send(Wire.Gui gui) {
        ClientPacketDistributor.sendToServer(gui);
    }

    @Override
    public Path configDirectory() {
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }
}
