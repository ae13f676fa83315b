/*
 * Defines three custom packet payloads, for menu state, activity and GUI, each wrapping a
 * CompressedText.Payload that carries JSON text. Each record's codec writes through the payload's
 * own write method and reads back through CompressedText.readSafely with a size cap. Each string
 * constructor builds its payload with the same cap its codec reads with.
 */
package dev.welvelin.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class Wire {
    public static final int VERSION = 4;
    /**
     * Size cap passed to CompressedText for State and Gui, both when building an outgoing payload
     * and when decoding an incoming one.
     */
    public static final int MAX_TEXT = 16384;

    private Wire() {}

    public record State(CompressedText.Payload payload) implements CustomPacketPayload {
        /**
         * The channel identifier a packet is routed by, so the receiving side must register the
         * same namespace and path.
         */
        public static final Type<State> TYPE = new Type<>(Identifier.fromNamespaceAndPath("wigo", "menu_v4"));
        public static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC = StreamCodec.of(
                (buffer, value) -> value.payload.write(buffer),
                buffer -> new State(CompressedText.readSafely(buffer, MAX_TEXT)));

        /**
         * Builds with MAX_TEXT, the same cap the codec applies on read.
         */
        public State(String json) { this(new CompressedText.Payload(json, MAX_TEXT)); }
        public static State legacy(String json) { return new State(new CompressedText.Payload(json, MAX_TEXT).legacy()); }
        public String json() { return payload.json(); }
        @Override public Type<State> type() { return TYPE; }
    }

    public record Activity(CompressedText.Payload payload) implements CustomPacketPayload {
        public static final Type<Activity> TYPE = new Type<>(Identifier.fromNamespaceAndPath("wigo", "activity_v4"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Activity> CODEC = StreamCodec.of(
                (buffer, value) -> value.payload.write(buffer),
                buffer -> new Activity(CompressedText.readSafely(buffer, 1024)));

        public Activity(String json) { this(new CompressedText.Payload(json, 1024)); }
        public String json() { return payload.json(); }
        @Override public Type<Activity> type() { return TYPE; }
    }

    public record Gui(CompressedText.Payload payload) implements CustomPacketPayload {
        public static final Type<Gui> TYPE = new Type<>(Identifier.fromNamespaceAndPath("wigo", "gui_v4"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Gui> CODEC = StreamCodec.of(
                (buffer, value) -> value.payload.write(buffer),
                buffer -> new Gui(CompressedText.readSafely(buffer, MAX_TEXT)));

        public Gui(String json) { this(new CompressedText.Payload(json, MAX_TEXT)); }
        /**
         * Same construction as the main constructor, with the payload passed through legacy()
         * before wrapping.
         */
        public static Gui legacy(String json) { return new Gui(new CompressedText.Payload(json, MAX_TEXT).legacy()); }
        public String json() { return payload.json(); }
        @Override public Type<Gui> type() { return TYPE; }
    }
}
