// Stand-in for the host: a player with a profile, game mode, inventory and open menu.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    public AbstractContainerMenu containerMenu = inventoryMenu;
    private GameType gameMode = GameType.SURVIVAL;

    protected Player(Level level, GameProfile gameProfile) {
        super(gameProfile.id(), level);
        this.gameProfile = gameProfile;
    }

    @Override public EntityType<?> getType() { return EntityTypes.PLAYER; }
    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public GameType gameMode() { return gameMode; }
    public void setGameMode(GameType gameMode) { this.gameMode = gameMode; }
    public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    /**
     * The game's openMenu takes a provider that builds the menu and returns its id; here the given
     * menu becomes the open one directly.
     */
    public void openMenu(AbstractContainerMenu menu) { containerMenu = menu; }
    public void closeContainer() { containerMenu = inventoryMenu; }
}
