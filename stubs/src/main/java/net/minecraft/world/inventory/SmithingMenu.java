// Stand-in for the host: a smithing table's template, base, addition and result slots above the inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class SmithingMenu extends AbstractContainerMenu {
    public SmithingMenu(int containerId, Inventory inventory) {
        super(MenuType.SMITHING, containerId);
        SimpleContainer slots = new SimpleContainer(4);
        for (int i = 0; i < 3; i++) addSlot(new Slot(slots, i, 8 + i * 18, 48));
        addSlot(new Slot(slots, 3, 98, 48));
        addPlayerInventory(inventory, 84);
    }
}
