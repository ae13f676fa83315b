// Stand-in for the host: a game packet.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
