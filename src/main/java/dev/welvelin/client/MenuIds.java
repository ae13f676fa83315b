/*
 * Chooses a menu id string for the screen that is currently open, and the order of the checks
 * decides which rule wins. WIGO-owned screens come first, then creative, the ender chest and any
 * other container screen through MenuTypes. After that come the specific screen types, then the
 * title's translation key through MenuCatalog, then book and sign screens. The last step is a
 * fallback chosen by kind.
 */
package dev.welvelin.client;

import dev.welvelin.config.MenuCatalog;
import dev.welvelin.config.MenuTypes;

import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.debug.GameModeSwitcherScreen;
import net.minecraft.client.gui.screens.inventory.AbstractCommandBlockEditScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AbstractSignEditScreen;
import net.minecraft.client.gui.screens.inventory.BookEditScreen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.JigsawBlockEditScreen;
import net.minecraft.client.gui.screens.inventory.MinecartCommandBlockEditScreen;
import net.minecraft.client.gui.screens.inventory.StructureBlockEditScreen;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class MenuIds {
    private MenuIds() {
    }

    public static String of(Screen current, String kind) {
        // A null screen or a kind of "none" gives an empty id; kind must not be null whenever a
        // screen is given.
        if (current == null || kind.equals("none")) {
            return "";
        }

        // WIGO's own screens are checked before any vanilla screen type
        if (WigoLinks.owns(current)) {
            return "wigo:settings";
        }
        // Creative is checked before the general container case below, which would otherwise take
        // it.
        if (current instanceof CreativeModeInventoryScreen) {
            return "minecraft:creative_inventory";
        }
        // The ender chest uses the generic 9x3 menu, so it is told apart
        // by its title's translation key.
        if (current instanceof ContainerScreen
            && current.getTitle().getContents() instanceof TranslatableContents translatable
            && translatable.getKey().equals("container.enderchest")) {
            return "minecraft:ender_chest";
        }
        if (current instanceof AbstractContainerScreen<?> container) {
            return MenuTypes.id(container.getMenu());
        }
        if (current instanceof ChatScreen) {
            return "minecraft:chat";
        }
        if (current instanceof PauseScreen) {
            return "minecraft:pause";
        }
        if (current instanceof GameModeSwitcherScreen) {
            return "minecraft:game_mode";
        }
        // The minecart screen is checked before the general command block check, so it gets its
        // own id.
        if (current instanceof MinecartCommandBlockEditScreen) {
            return "minecraft:command_minecart";
        }
        if (current instanceof AbstractCommandBlockEditScreen) {
            return "minecraft:command_block";
        }
        if (current instanceof StructureBlockEditScreen) {
            return "minecraft:structure_block";
        }
        if (current instanceof JigsawBlockEditScreen) {
            return "minecraft:jigsaw_block";
        }

        // Only a translatable title is looked up, and its key must map to a non-fallback catalog
        // id to be returned.
        if (current.getTitle().getContents() instanceof TranslatableContents translatable) {
            String catalogId = MenuCatalog.forTitle(translatable.getKey());
            // The catalog's fallback id defers to the screen type checks below
            if (!catalogId.equals("wigo:other_vanilla")) {
                return catalogId;
            }
        }

        // These checks are reached only when the title is not translatable or the catalog gave its
        // fallback id.
        if (current instanceof BookEditScreen) {
            return "minecraft:book_edit";
        }
        if (current instanceof BookViewScreen) {
            return "minecraft:book_view";
        }
        if (current instanceof AbstractSignEditScreen) {
            return "minecraft:sign_edit";
        }
        // A kind of "unsupported" gives wigo:unsupported, and every other kind, including unknown
        // strings, gives wigo:other_vanilla.
        return kind.equals("unsupported") ? "wigo:unsupported" : "wigo:other_vanilla";
    }
}
