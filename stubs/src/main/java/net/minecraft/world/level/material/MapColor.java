// Stand-in for the host: map colors; a packed id is a base color (id / 4) shaded by brightness (id % 4).
package net.minecraft.world.level.material;

public final class MapColor {
    private static final int[] SHADES = {180, 220, 255, 135};

    private MapColor() {}

    /** ABGR, as the map texture takes it; base colors are a plain gray ramp in the stand-in. */
    public static int getColorFromPackedId(int packedId) {
        int base = packedId >> 2;
        if (base == 0) return 0;
        int gray = Math.min(255, base * 4) * SHADES[packedId & 3] / 255;
        return 0xff000000 | gray << 16 | gray << 8 | gray;
    }
}
