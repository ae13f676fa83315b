// Stand-in for the host: a player's skin textures (the body texture only).
package net.minecraft.world.entity.player;

import net.minecraft.core.ClientAsset;

public record PlayerSkin(ClientAsset.Texture body) {
}
