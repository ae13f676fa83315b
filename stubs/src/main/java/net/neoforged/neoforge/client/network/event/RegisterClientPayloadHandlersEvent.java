// Stand-in for NeoForge: posted on each mod's bus on the client for it to handle its clientbound payloads.
package net.neoforged.neoforge.client.network.event;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import standin.Payloads;

public class RegisterClientPayloadHandlersEvent extends Event {
    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) {
        Payloads.CLIENT_RECEIVERS.put(type.id(), payload -> handler.handle((T) payload, () -> Minecraft.getInstance().player));
    }
}
