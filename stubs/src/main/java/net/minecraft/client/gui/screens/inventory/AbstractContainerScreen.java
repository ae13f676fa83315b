// Stand-in for the host: a container menu's screen: slots, labels, carried stack, clicks and drag-spreading.
package net.minecraft.client.gui.screens.inventory;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected Slot hoveredSlot;
    protected int leftPos;
    protected int topPos;
    protected final Set<Slot> quickCraftSlots = new LinkedHashSet<>();
    protected boolean isQuickCrafting;
    private int quickCraftingType;
    private int quickCraftingButton;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.inventoryLabelY = imageHeight - 94;
    }

    public T getMenu() { return menu; }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    protected abstract void extractBg(GuiGraphicsExtractor graphics, float partialTick, int mouseX, int mouseY);

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        extractBg(graphics, partialTick, mouseX, mouseY);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos, topPos);
        hoveredSlot = findSlot(mouseX, mouseY);
        for (Slot slot : menu.slots) {
            graphics.item(minecraft.player, slot.getItem(), slot.x, slot.y, slot.x + slot.y * imageWidth);
            graphics.itemDecorations(font, slot.getItem(), slot.x, slot.y);
            if (slot == hoveredSlot || quickCraftSlots.contains(slot)) graphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, 0x80FFFFFF);
        }
        extractLabels(graphics, mouseX, mouseY);
        extractCarriedItem(graphics, mouseX, mouseY);
        graphics.pose().popMatrix();
        if (menu.getCarried().isEmpty() && hoveredSlot != null && hoveredSlot.hasItem())
            graphics.setTooltipForNextFrame(font, hoveredSlot.getItem(), mouseX, mouseY);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    private void extractCarriedItem(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        ItemStack carried = menu.getCarried();
        if (carried.isEmpty()) return;
        graphics.nextStratum();
        graphics.item(minecraft.player, carried, mouseX - leftPos - 8, mouseY - topPos - 8, 0);
        graphics.itemDecorations(font, carried, mouseX - leftPos - 8, mouseY - topPos - 8);
    }

    protected Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            double x = mouseX - leftPos, y = mouseY - topPos;
            if (x >= slot.x - 1 && x < slot.x + 17 && y >= slot.y - 1 && y < slot.y + 17) return slot;
        }
        return null;
    }

    /**
     * Clicks change slots and the carried stack directly on the client in this stub, unlike
     * Minecraft, which sends each click to the server. Shift-clicking, number-key swaps and
     * double-click gathering are also absent here.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) return true;
        Slot slot = findSlot(event.x(), event.y());
        if (menu.getCarried().isEmpty()) {
            if (slot != null) pickUp(slot, event.button());
        } else {
            isQuickCrafting = true;
            quickCraftingButton = event.button();
            quickCraftingType = event.button() == 0 ? AbstractContainerMenu.QUICKCRAFT_TYPE_CHARITABLE
                    : event.button() == 1 ? AbstractContainerMenu.QUICKCRAFT_TYPE_GREEDY : AbstractContainerMenu.QUICKCRAFT_TYPE_CLONE;
            quickCraftSlots.clear();
            addQuickCraftSlot(slot);
        }
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (!isQuickCrafting) return super.mouseDragged(event, dragX, dragY);
        addQuickCraftSlot(findSlot(event.x(), event.y()));
        return true;
    }

    private void addQuickCraftSlot(Slot slot) {
        ItemStack carried = menu.getCarried();
        if (slot != null && AbstractContainerMenu.canItemQuickReplace(slot, carried, true) && slot.mayPlace(carried)
                && menu.canDragTo(slot) && (quickCraftingType == AbstractContainerMenu.QUICKCRAFT_TYPE_CLONE || carried.getCount() > quickCraftSlots.size()))
            quickCraftSlots.add(slot);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (!isQuickCrafting || event.button() != quickCraftingButton) return super.mouseReleased(event);
        isQuickCrafting = false;
        if (quickCraftSlots.size() == 1) pickUp(quickCraftSlots.iterator().next(), quickCraftingButton);
        else if (quickCraftSlots.size() > 1) spread();
        quickCraftSlots.clear();
        return true;
    }

    /** A plain click: take the stack (half with the right button), or put the carried stack (one with the right button) or swap. */
    private void pickUp(Slot slot, int button) {
        ItemStack carried = menu.getCarried(), item = slot.getItem();
        if (carried.isEmpty()) {
            int take = button == 1 ? (item.getCount() + 1) / 2 : item.getCount();
            menu.setCarried(resized(item, take));
            slot.set(resized(item, item.getCount() - take));
        } else if (item.isEmpty() || ItemStack.isSameItemSameComponents(item, carried)) {
            int put = Math.min(button == 1 ? 1 : carried.getCount(), slot.getMaxStackSize(carried) - item.getCount());
            if (put <= 0) return;
            slot.set(resized(carried, item.getCount() + put));
            menu.setCarried(resized(carried, carried.getCount() - put));
        } else if (slot.mayPlace(carried)) {
            slot.set(carried);
            menu.setCarried(item);
        }
    }

    /**
     * Spreading changes only the client's slots in this stub, unlike Minecraft, where the drag is
     * sent to the server as quick-craft clicks.
     */
    private void spread() {
        ItemStack carried = menu.getCarried();
        int each = AbstractContainerMenu.getQuickCraftPlaceCount(quickCraftSlots.size(), quickCraftingType, carried), left = carried.getCount();
        for (Slot slot : quickCraftSlots) {
            int have = slot.getItem().getCount(), put = Math.min(each, slot.getMaxStackSize(carried) - have);
            if (quickCraftingType != AbstractContainerMenu.QUICKCRAFT_TYPE_CLONE) put = Math.min(put, left);
            if (put <= 0) continue;
            slot.set(resized(carried, have + put));
            if (quickCraftingType != AbstractContainerMenu.QUICKCRAFT_TYPE_CLONE) left -= put;
        }
        menu.setCarried(resized(carried, left));
    }

    private static ItemStack resized(ItemStack stack, int count) { return count <= 0 ? ItemStack.EMPTY : stack.copyWithCount(count); }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() != 69) return super.keyPressed(event);
        onClose();
        return true;
    }

    @Override
    public void onClose() {
        if (minecraft.player != null) minecraft.player.closeContainer();
        super.onClose();
    }

    @Override public boolean isPauseScreen() { return false; }
}
