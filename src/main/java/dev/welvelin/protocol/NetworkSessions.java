/*
 * Keeps one Peer of negotiated WIGO protocol state per Netty channel, stored as a channel
 * attribute and reachable from a Channel, a Connection or a ServerPlayer. A Peer holds the chosen
 * Options, per-feature flags, a pair of CompactCodec caches and send and receive sequence
 * counters. A thread-local active peer can be installed with scope() in a try-with-resources block
 * so that code deeper in the call stack can read it through current(). Closing the Scope puts back
 * whatever peer was active before it.
 */
package dev.welvelin.protocol;

import dev.welvelin.mixin.ConnectionAccessor;
import dev.welvelin.mixin.ServerConnectionAccessor;

import io.netty.channel.Channel;
import io.netty.util.Attribute;
import io.netty.util.AttributeKey;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

/** Channel-scoped WIGO negotiation and codec state. */
public final class NetworkSessions {
    public record Options(boolean compact, boolean translations) {
        /**
         * Both features are off; every Peer holds this until negotiate() stores a choice.
         */
        public static final Options LEGACY = new Options(false, false);
    }

    public static final class Peer {
        public volatile Options options = Options.LEGACY;
        public volatile boolean negotiated;
        public volatile boolean helloSent;
        public volatile boolean clientSide;
        public volatile boolean smoothViewing;
        /** Independent opt-in for space-efficient observer counts. */
        public volatile boolean observerCounts;
        /** Independent opt-in for compressed short text keys. */
        public volatile boolean shortText;
        public volatile boolean richText;
        public volatile boolean packetTemplates;
        /** Whether this peer can consume authoritative non-ASCII source text. */
        public volatile boolean richSource = true;
        /** Number of accepted negotiations; only the first one takes effect. */
        public volatile int negotiations;

        final CompactCodec.Cache encoder = new CompactCodec.Cache();
        final CompactCodec.Cache decoder = new CompactCodec.Cache();
        long sentSequence;
        long receivedSequence;
        /**
         * Starts true, so the first encode on a new Peer sees a pending reset.
         */
        boolean forceReset = true;

        /**
         * Synchronized so that two racing callers cannot both store options: the first call stores
         * its selection and later calls leave the state unchanged. The return value is the options
         * in effect, which may differ from the argument.
         */
        public synchronized Options negotiate(Options selected) {
            if (!negotiated) {
                options = selected;
                negotiated = true;
                negotiations++;
            }
            return options;
        }

        /**
         * Sets the flag while holding the encoder cache's monitor, which orders the write with any
         * other code that synchronizes on the same cache.
         */
        public void resetEncoder() {
            synchronized (encoder) {
                forceReset = true;
            }
        }
    }

    private static final AttributeKey<Peer> KEY = AttributeKey.valueOf("wigo.network.session");
    private static final ThreadLocal<Peer> ACTIVE = new ThreadLocal<>();

    private NetworkSessions() {
    }

    /**
     * Uses setIfAbsent so that concurrent first calls on one channel all end up with the same
     * Peer. A losing thread drops its fresh instance and returns the stored one.
     */
    public static Peer peer(Channel channel) {
        Attribute<Peer> attr = channel.attr(KEY);
        Peer peer = attr.get();
        if (peer == null) {
            Peer fresh = new Peer();
            Peer existing = attr.setIfAbsent(fresh);
            peer = existing == null ? fresh : existing;
        }
        return peer;
    }

    /**
     * Returns null when the connection or its channel is null.
     */
    public static Peer peer(Connection connection) {
        if (connection == null) return null;
        Channel channel = ((ConnectionAccessor) connection).wigoChannel();
        return channel == null ? null : peer(channel);
    }

    public static Peer peer(ServerPlayer player) {
        return player.connection == null ? null : peer(((ServerConnectionAccessor) player.connection).wigoConnection());
    }

    public static Peer current() {
        return ACTIVE.get();
    }

    public static Scope scope(Peer peer) {
        return new Scope(peer);
    }

    public static final class Scope implements AutoCloseable {
        /**
         * Field initializers run before the constructor body, so this captures the peer that was
         * active before this scope installs its own. Nested scopes must be closed in reverse
         * order.
         */
        private final Peer previous = ACTIVE.get();

        private Scope(Peer peer) {
            // A null peer leaves no active peer inside the scope.
            if (peer == null) ACTIVE.remove();
            else ACTIVE.set(peer);
        }

        @Override public void close() {
            if (previous == null) ACTIVE.remove();
            else ACTIVE.set(previous);
        }
    }
}
