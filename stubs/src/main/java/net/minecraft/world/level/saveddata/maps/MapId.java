// Stand-in for the host: a map item's map number.
package net.minecraft.world.level.saveddata.maps;

public record MapId(int id) {
}
