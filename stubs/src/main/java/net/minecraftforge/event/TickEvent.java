// Stand-in for Forge: posted around each server and client tick.
package net.minecraftforge.event;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class TickEvent {
    private TickEvent() {}

    public static final class ServerTickEvent {
        private ServerTickEvent() {}

        /** After the server ticked. */
        public record Post(MinecraftServer server) {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);
        }
    }

    public static final class ClientTickEvent {
        private ClientTickEvent() {}

        /** After the client ticked. */
        public record Post() {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);
        }
    }
}
