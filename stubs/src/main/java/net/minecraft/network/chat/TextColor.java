// Stand-in for the host: a text color (RGB).
package net.minecraft.network.chat;

public record TextColor(int value) {
    public int getValue() { return value; }
}
