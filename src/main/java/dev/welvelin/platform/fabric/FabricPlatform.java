/*
 * Supplies the Platform bindings on Fabric by passing each call straight to a Fabric API. It sends
 * Wire.State from the server to one player, and sends Wire.Activity and Wire.Gui from the client
 * to the server. It also looks up the config directory and loaded mods through FabricLoader. The
 * class holds no state, and each can-send check reports whether the other side registered that
 * payload type, so callers can test before they send.
 */
package dev.welvelin.platform.fabric;

import dev.welvelin.platform.Platform;
import dev.welvelin.protocol.Wire;

import java.nio.file.Path;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerPlayer;

/**
 * Fabric implementation of {@link Platform.Bindings}: every capability maps onto
 * Fabric's registry networking, config-dir and mod-loading APIs.
 */
public final class FabricPlatform implements Platform.Bindings {

    @Override
    public boolean canSend(ServerPlayer player) {
        // This check is per player: it is true only when that player's connection accepts the
        // state payload type.
        return ServerPlayNetworking.canSend(player, Wire.State.TYPE);
    }

    @Override
    public void send(ServerPlayer player, Wire.State payload) {
        ServerPlayNetworking.send(player, payload);
    }

    @Override
    public boolean canSendActivity() {
        // The client-side checks take no player, because they ask about the one current connection
        // to the server.
        return ClientPlayNetworking.canSend(Wire.Activity.TYPE);
    }

    @Override
    public boolean canSendGui() {
        return ClientPlayNetworking.canSend(Wire.Gui.TYPE);
    }

    @Override
    public void send(Wire.Activity payload) {
        ClientPlayNetworking.send(payload);
    }

    @Override
    public void send(Wire.Gui payload) {
        ClientPlayNetworking.send(payload);
    }

    @Override
    public Path configDirectory() {
        return FabricLoader.getInstance().getConfigDir();
    }

    @Override
    public boolean isModLoaded(String id) {
        return FabricLoader.getInstance().isModLoaded(id);
    }
}
