// Stand-in for Forge: builds a payload channel, whose received payloads the connections hand to its NetworkInstance.
package net.minecraftforge.network;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraftforge.event.network.CustomPayloadEvent;

import standin.Payloads;

public final class ChannelBuilder {
    private final NetworkInstance instance = new NetworkInstance();
    private final Set<Identifier> clientbound = new HashSet<>(), serverbound = new HashSet<>();

    private ChannelBuilder() {}

    /**
     * The name is ignored, unlike Forge; payloads are keyed by payload id in the shared Payloads
     * maps, so a second registration of an id replaces the first.
     */
    public static ChannelBuilder named(String name) { return new ChannelBuilder(); }

    /** Version and optionality are not checked: each side asks Channel.isRemotePresent before sending. */
    public ChannelBuilder networkProtocolVersion(int version) { return this; }

    public ChannelBuilder optional() { return this; }

    public PayloadChannelBuilder payloadChannel() { return new PayloadChannelBuilder(); }

    public final class PayloadChannelBuilder {
        public PayloadProtocol play() { return new PayloadProtocol(); }
    }

    public final class PayloadProtocol {
        public PayloadFlow serverbound() { return new PayloadFlow(false); }

        public PayloadFlow clientbound() { return new PayloadFlow(true); }
    }

    public final class PayloadFlow {
        private final boolean toClient;

        private PayloadFlow(boolean toClient) { this.toClient = toClient; }

        /** Registers a payload of this direction; its handler runs on the receiving side's main thread. */
        public <T extends CustomPacketPayload> PayloadFlow addMain(CustomPacketPayload.Type<T> type,
                StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, CustomPayloadEvent.Context> handler) {
            Identifier id = type.id();
            instance.addHandler(type, handler);
            if (toClient) {
                clientbound.add(id);
                Payloads.CLIENTBOUND.put(id, codec);
                // The handler is called at once on the delivering thread, with no hop to a main
                // thread.
                Payloads.CLIENT_RECEIVERS.put(id, payload -> instance.dispatch(
                        new CustomPayloadEvent(id, payload, new CustomPayloadEvent.Context(Minecraft.getInstance().getConnection().getConnection(), null))));
            } else {
                serverbound.add(id);
                Payloads.SERVERBOUND.put(id, codec);
                Payloads.SERVER_RECEIVERS.put(id, (payload, player) -> instance.dispatch(
                        new CustomPayloadEvent(id, payload, new CustomPayloadEvent.Context(player.connection.getConnection(), player))));
            }
            return this;
        }

        public Channel<CustomPacketPayload> build() { return new Channel<>(clientbound, serverbound); }
    }
}
