// Stand-in for the host: the custom payload codecs and receivers that the loaders register.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class Payloads {
    public static final Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload>> CLIENTBOUND = new HashMap<>();
    public static final Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload>> SERVERBOUND = new HashMap<>();
    public static final Map<Identifier, BiConsumer<CustomPacketPayload, ServerPlayer>> SERVER_RECEIVERS = new HashMap<>();
    public static final Map<Identifier, Consumer<CustomPacketPayload>> CLIENT_RECEIVERS = new HashMap<>();

    private Payloads() {}
}
