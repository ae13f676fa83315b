// Stand-in for Forge: a channel's receiving side, which dispatches each payload that arrives to its type's handler.
package net.minecraftforge.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class NetworkInstance {
    private final Map<Identifier, BiConsumer<CustomPacketPayload, CustomPayloadEvent.Context>> handlers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> void addHandler(CustomPacketPayload.Type<T> type, BiConsumer<T, CustomPayloadEvent.Context> handler) {
        handlers.put(type.id(), (payload, context) -> handler.accept((T) payload, context));
    }

    /** Hands the event's payload to its handler; false when this channel has none for it. */
    public boolean dispatch(CustomPayloadEvent event) {
        var handler = handlers.get(event.getChannel());
        if (handler == null) return false;
        handler.accept(event.getPayload(), event.getSource());
        return true;
    }
}
