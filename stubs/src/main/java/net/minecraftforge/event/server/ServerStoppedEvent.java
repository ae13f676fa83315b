// Stand-in for Forge: posted once the server stopped.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.bus.EventBus;

public record ServerStoppedEvent() {
    public static final EventBus<ServerStoppedEvent> BUS = EventBus.create(ServerStoppedEvent.class);
}
