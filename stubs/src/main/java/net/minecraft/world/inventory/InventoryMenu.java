// Stand-in for the host: the player's own inventory menu (crafting grid, armor, inventory, offhand).
package net.minecraft.world.inventory;

import net.minecraft.resources.Identifier;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractContainerMenu {
    public static final Identifier EMPTY_ARMOR_SLOT_HELMET = Identifier.withDefaultNamespace("container/slot/helmet");
    public static final Identifier EMPTY_ARMOR_SLOT_CHESTPLATE = Identifier.withDefaultNamespace("container/slot/chestplate");
    public static final Identifier EMPTY_ARMOR_SLOT_LEGGINGS = Identifier.withDefaultNamespace("container/slot/leggings");
    public static final Identifier EMPTY_ARMOR_SLOT_BOOTS = Identifier.withDefaultNamespace("container/slot/boots");
    public static final Identifier EMPTY_ARMOR_SLOT_SHIELD = Identifier.withDefaultNamespace("container/slot/shield");

    public InventoryMenu(Inventory inventory) {
        super(null, 0);
        SimpleContainer crafting = new SimpleContainer(5);
        // A plain slot, so no crafting result is ever made; the armor slots below take any item
        // too, unlike the game's result and armor slots.
        addSlot(new Slot(crafting, 0, 154, 28));
        for (int row = 0; row < 2; row++)
            for (int column = 0; column < 2; column++)
                addSlot(new Slot(crafting, 1 + row * 2 + column, 98 + column * 18, 18 + row * 18));
        for (int armor = 0; armor < 4; armor++) addSlot(new Slot(inventory, 39 - armor, 8, 8 + armor * 18));
        addPlayerInventory(inventory, 84);
        addSlot(new Slot(inventory, 40, 77, 62));
    }
}
