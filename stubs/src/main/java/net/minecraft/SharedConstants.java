// Stand-in for the host: the game version.
package net.minecraft;

public final class SharedConstants {
    private SharedConstants() {}

    public record Version(String name) {}

    public static Version getCurrentVersion() { return new Version("26.1"); }
}
