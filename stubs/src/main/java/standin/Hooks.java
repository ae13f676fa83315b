// Stand-in for the host: where the stand-in game hands its moments (start, tick, leave, stop)
// to the loader it plays, the way each loader's own hooks would.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public final class Hooks {
    /** The game folder; each loader's config folder is its "config" child. */
    public static Path gameDir = Path.of("run");
    static final Set<String> modIds = new HashSet<>(Set.of("minecraft"));
    private static boolean started, clientStarted;

    private Hooks() {}

    public static Set<String> modIds() { return Collections.unmodifiableSet(modIds); }

    /** Loads the mods once per game process, calling their common entry points. */
    public static synchronized void startMods() {
        if (started) return;
        started = true;
        if (Fml.host() instanceof Fml.Host fml) { fml.start(false); return; }
        try {
            for (JsonObject mod : Agent.fabricMods()) {
                modIds.add(mod.get("id").getAsString());
                for (String entry : entrypoints(mod, "main")) ((ModInitializer) instance(entry)).onInitialize();
            }
        } catch (ReflectiveOperationException | IOException failure) {
            throw new IllegalStateException("Cannot start the mods", failure);
        }
    }

    /** Loads the mods if not yet done, then calls their client entry points, once per game process. */
    public static synchronized void startClientMods() {
        startMods();
        if (clientStarted) return;
        clientStarted = true;
        if (Fml.host() instanceof Fml.Host fml) { fml.start(true); return; }
        try {
            for (JsonObject mod : Agent.fabricMods())
                for (String entry : entrypoints(mod, "client")) ((ClientModInitializer) instance(entry)).onInitializeClient();
        } catch (ReflectiveOperationException | IOException failure) {
            throw new IllegalStateException("Cannot start the mods' clients", failure);
        }
    }

    static List<String> entrypoints(JsonObject mod, String key) {
        List<String> names = new ArrayList<>();
        var entrypoints = mod.getAsJsonObject("entrypoints");
        // Entries are read as plain class names or as an object's value. Fabric Loader also reads
        // an object's adapter, and it accepts Class::member references to static fields and
        // methods, which this loading does not.
        if (entrypoints != null && entrypoints.has(key))
            for (JsonElement entry : entrypoints.getAsJsonArray(key))
                names.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
        return names;
    }

    static Object instance(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    public static void serverTicked(MinecraftServer server) {
        if (Fml.host() instanceof Fml.Host fml) { fml.serverTicked(server); return; }
        for (var listener : ServerTickEvents.END_SERVER_TICK.listeners()) listener.onEndTick(server);
    }

    public static void serverStopped(MinecraftServer server) {
        if (Fml.host() instanceof Fml.Host fml) { fml.serverStopped(); return; }
        for (var listener : ServerLifecycleEvents.SERVER_STOPPED.listeners()) listener.onServerStopped(server);
    }

    public static void clientJoined(ClientPacketListener handler) {
        if (Fml.host() instanceof Fml.Host fml) { fml.clientJoined(); return; }
        for (var listener : ClientPlayConnectionEvents.JOIN.listeners())
            listener.onPlayReady(handler, ClientPlayNetworking::send, Minecraft.getInstance());
    }

    public static void clientTicked(Minecraft client) {
        if (Fml.host() instanceof Fml.Host fml) { fml.clientTicked(); return; }
        for (var listener : ClientTickEvents.END_CLIENT_TICK.listeners()) listener.onEndTick(client);
    }

    public static void resourcesReloaded(ResourceManager resources) {
        if (Fml.host() instanceof Fml.Host fml) { fml.resourcesReloaded(resources); return; }
        // Only ResourceManagerReloadListener reloaders are called, and they run at once on this
        // thread. The game's own reload runs every PreparableReloadListener through its
        // preparation and application stages on executors.
        for (var reloader : ResourceLoader.get(PackType.CLIENT_RESOURCES).reloaders())
            if (reloader instanceof ResourceManagerReloadListener listener) listener.onResourceManagerReload(resources);
    }

    public static void clientLeft(ClientPacketListener handler) {
        if (Fml.host() instanceof Fml.Host fml) { fml.clientLeft(); return; }
        for (var listener : ClientPlayConnectionEvents.DISCONNECT.listeners()) listener.onPlayDisconnect(handler, Minecraft.getInstance());
    }

    public static void playerLeft(ServerPlayer player) {
        if (Fml.host() instanceof Fml.Host fml) { fml.playerLeft(player); return; }
        for (var listener : ServerPlayConnectionEvents.DISCONNECT.listeners())
            listener.onPlayDisconnect(player.connection, player.level().getServer());
    }
}
