/*
 * Maps a live container menu to a catalog id. The player inventory comes first, then ender chests,
 * then the menu's registry key if the catalog knows it, and otherwise OTHER.
 */
package dev.welvelin.config;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;

/** Server-side classification of container menus into catalog ids. */
public final class MenuTypes {
    private MenuTypes() {
    }

    public static String id(AbstractContainerMenu menu) {
        if (menu instanceof InventoryMenu) {
            return "minecraft:inventory";
        }
        // Ender chests are ChestMenu instances, so they are told apart by their container before
        // the registry lookup, which would otherwise decide their id from the chest menu type.
        if (menu instanceof ChestMenu chest && chest.getContainer() instanceof PlayerEnderChestContainer) {
            return MenuCatalog.ENDER_CHEST;
        }

        try {
            Identifier key = BuiltInRegistries.MENU.getKey(menu.getType());
            return key != null && MenuCatalog.known(key.toString()) ? key.toString() : MenuCatalog.OTHER;
        } catch (UnsupportedOperationException noType) {
            // Menus without a registered type are treated as mount inventories.
            return "minecraft:horse_inventory";
        }
    }
}
