// Stand-in for the host: which mouse button (0 left, 1 right, 2 middle) with modifier bits.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {}
