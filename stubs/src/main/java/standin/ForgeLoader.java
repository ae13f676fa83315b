// Stand-in for the host: Forge's loader. It constructs the @Mod classes that META-INF/mods.toml names with a
// FMLJavaModLoadingContext, then posts the game's events on each event's BUS.
package standin;

import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

final class ForgeLoader implements Fml.Host {
    static final ForgeLoader HOST = new ForgeLoader();

    @Override public void load(boolean client) throws Exception {
        if (!client) {
            for (var mod : Fml.modClasses("META-INF/mods.toml", "Lnet/minecraftforge/fml/common/Mod;"))
                Fml.construct(mod.className(), Map.of(FMLJavaModLoadingContext.class, new FMLJavaModLoadingContext()));
        } else if (Fml.client()) {
            // Only these two registration events are posted. Forge's loader also posts setup
            // events such as FMLCommonSetupEvent and FMLClientSetupEvent.
            RegisterKeyMappingsEvent.BUS.post(new RegisterKeyMappingsEvent());
            RegisterClientReloadListenersEvent.BUS.post(new RegisterClientReloadListenersEvent());
        }
    }

    @Override public void serverTicked(MinecraftServer server) { TickEvent.ServerTickEvent.Post.BUS.post(new TickEvent.ServerTickEvent.Post(server)); }
    @Override public void serverStopped() { ServerStoppedEvent.BUS.post(new ServerStoppedEvent()); }
    @Override public void playerLeft(ServerPlayer player) { PlayerEvent.PlayerLoggedOutEvent.BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player)); }
    @Override public void clientJoined() { ClientPlayerNetworkEvent.LoggingIn.BUS.post(new ClientPlayerNetworkEvent.LoggingIn()); }
    @Override public void clientTicked() { TickEvent.ClientTickEvent.Post.BUS.post(new TickEvent.ClientTickEvent.Post()); }
    @Override public void clientLeft() { ClientPlayerNetworkEvent.LoggingOut.BUS.post(new ClientPlayerNetworkEvent.LoggingOut()); }
}
