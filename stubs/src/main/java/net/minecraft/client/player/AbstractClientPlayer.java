// Stand-in for the host: a player as the client sees it, with the default skin.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

public abstract class AbstractClientPlayer extends Player {
    private static final PlayerSkin DEFAULT_SKIN =
            new PlayerSkin(new ClientAsset.Texture(Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png")));

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    /**
     * Always Steve, unlike the game's per-player skin.
     */
    public PlayerSkin getSkin() { return DEFAULT_SKIN; }
}
