// Stand-in for the host: NeoForge's loader. It constructs the @Mod classes that META-INF/neoforge.mods.toml names
// (those for the client when the client starts) with their mod's own bus, posts the registration events on the mod
// buses, and the game's events on NeoForge.EVENT_BUS.
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

final class NeoForgeLoader implements Fml.Host {
    static {
        // The bus logs through log4j-api, which has no implementation here: log4j-api's own simple logger does (to stderr).
        System.getProperties().putIfAbsent("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    static final NeoForgeLoader HOST = new NeoForgeLoader();
    private final Map<String, IEventBus> modBuses = new LinkedHashMap<>();
    /** The @Mod classes, scanned once when the mods load; the client part constructs those for the client. */
    private List<Fml.ModClass> mods;

    @Override public void load(boolean client) throws Exception {
        Dist dist = Fml.client() ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        if (mods == null) mods = Fml.modClasses("META-INF/neoforge.mods.toml", "Lnet/neoforged/fml/common/Mod;");
        for (var mod : mods) {
            boolean forDist = mod.dists().isEmpty() || mod.dists().contains(dist.name());
            if (forDist && mod.dists().equals(List.of("CLIENT")) == client) {
                IEventBus bus = modBuses.computeIfAbsent(mod.modId(), id -> BusBuilder.builder().build());
                Fml.construct(mod.className(), Map.of(IEventBus.class, bus, Dist.class, dist));
            }
        }
        for (IEventBus bus : modBuses.values()) {
            if (!client) bus.post(new RegisterPayloadHandlersEvent());
            else if (dist == Dist.CLIENT) {
                bus.post(new RegisterKeyMappingsEvent());
                bus.post(new RegisterClientPayloadHandlersEvent());
                bus.post(new AddClientReloadListenersEvent());
            }
        }
    }

    @Override public void serverTicked(MinecraftServer server) { NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server)); }
    @Override public void serverStopped() { NeoForge.EVENT_BUS.post(new ServerStoppedEvent()); }
    @Override public void playerLeft(ServerPlayer player) { NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player)); }
    @Override public void clientJoined() { NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn()); }
    @Override public void clientTicked() { NeoForge.EVENT_BUS.post(new ClientTickEvent.Post()); }
    @Override public void clientLeft() { NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut()); }
}
