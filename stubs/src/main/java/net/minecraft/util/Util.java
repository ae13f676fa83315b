// Stand-in for the host: small shared helpers.
package net.minecraft.util;

public final class Util {
    private Util() {}

    public static long getMillis() { return System.nanoTime() / 1_000_000L; }
}
