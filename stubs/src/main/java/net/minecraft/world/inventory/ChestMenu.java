// Stand-in for the host: a chest's rows of slots above the player's inventory.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    private static final List<MenuType<ChestMenu>> TYPES = List.of(MenuType.GENERIC_9x1, MenuType.GENERIC_9x2,
            MenuType.GENERIC_9x3, MenuType.GENERIC_9x4, MenuType.GENERIC_9x5, MenuType.GENERIC_9x6);
    private final Container container;
    private final int rows;

    public ChestMenu(int containerId, Inventory inventory, Container container, int rows) {
        // Unlike the game's, there is no check that the container holds rows × 9 slots and no
        // startOpen call on it.
        super(TYPES.get(rows - 1), containerId);
        this.container = container;
        this.rows = rows;
        for (int row = 0; row < rows; row++)
            for (int column = 0; column < 9; column++)
                addSlot(new Slot(container, row * 9 + column, 8 + column * 18, 18 + row * 18));
        addPlayerInventory(inventory, 31 + rows * 18);
    }

    public Container getContainer() { return container; }
    public int getRowCount() { return rows; }
}
