// Stand-in for Fabric API: server lifecycle events.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    /**
     * Stub Event without Fabric's invoker().
     */
    public static final Event<ServerStopped> SERVER_STOPPED = new Event<>();

    private ServerLifecycleEvents() {}

    public interface ServerStopped {
        void onServerStopped(MinecraftServer server);
    }
}
