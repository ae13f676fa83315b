// Stand-in for the host: a cartography table's map, material and result slots above the inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class CartographyTableMenu extends AbstractContainerMenu {
    public CartographyTableMenu(int containerId, Inventory inventory) {
        super(MenuType.CARTOGRAPHY_TABLE, containerId);
        SimpleContainer slots = new SimpleContainer(3);
        addSlot(new Slot(slots, 0, 15, 15));
        addSlot(new Slot(slots, 1, 15, 52));
        addSlot(new Slot(slots, 2, 145, 39));
        addPlayerInventory(inventory, 84);
    }
}
