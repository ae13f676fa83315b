// Stand-in for the host: a container menu's slots, carried stack and quick-craft (drag) rules.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public static final int QUICKCRAFT_TYPE_CHARITABLE = 0;
    public static final int QUICKCRAFT_TYPE_GREEDY = 1;
    public static final int QUICKCRAFT_TYPE_CLONE = 2;

    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("This menu has no registered type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) { return slots.get(index); }
    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }
    public boolean canDragTo(Slot slot) { return true; }

    /** Whether the stack may be spread onto the slot: an empty slot, or the same item with room left. */
    public static boolean canItemQuickReplace(Slot slot, ItemStack stack, boolean ignoreSize) {
        if (slot == null || !slot.hasItem()) return true;
        return ItemStack.isSameItemSameComponents(slot.getItem(), stack)
                && slot.getItem().getCount() + (ignoreSize ? 0 : stack.getCount()) <= stack.getMaxStackSize();
    }

    /** Items a drag places per slot: an even share, one each, or a full stack when cloning. */
    public static int getQuickCraftPlaceCount(int slotCount, int type, ItemStack stack) {
        return switch (type) {
            case QUICKCRAFT_TYPE_CHARITABLE -> stack.getCount() / slotCount;
            case QUICKCRAFT_TYPE_GREEDY -> 1;
            // Any other type gives a full stack here; vanilla does so only for clone and otherwise
            // gives the stack's own count.
            default -> stack.getMaxStackSize();
        };
    }

    protected void addPlayerInventory(net.minecraft.world.entity.player.Inventory inventory, int top) {
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                addSlot(new Slot(inventory, 9 + row * 9 + column, 8 + column * 18, top + row * 18));
        for (int column = 0; column < 9; column++) addSlot(new Slot(inventory, column, 8 + column * 18, top + 58));
    }
}
