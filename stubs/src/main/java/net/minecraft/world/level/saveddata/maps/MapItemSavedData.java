// Stand-in for the host: a map's 128x128 packed colors (see MapColor), row by row.
package net.minecraft.world.level.saveddata.maps;

public class MapItemSavedData {
    public byte[] colors = new byte[128 * 128];
}
