/*
 * Maps a menu id to an ItemStack used as its icon. The namespace is dropped and the path goes
 * through a fixed table to an item name. A path not in the table is used as the item name
 * directly, and a name with no registered item falls back to a book. Results are cached per full
 * id in a static map.
 */
package dev.welvelin.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class MenuIcons {
    /**
     * Keyed by the full id, namespace included; every caller asking for the same id gets the same
     * ItemStack instance.
     */
    private static final Map<String, ItemStack> icons = new HashMap<>();

    private MenuIcons() {
    }

    public static ItemStack item(String id) {
        return icons.computeIfAbsent(id, k -> {
            // Without a colon, indexOf returns -1, so the whole id is used as the path.
            // "minecraft:generic_9x3" becomes "generic_9x3" and then chest.
            String path = k.substring(k.indexOf(':') + 1);
            String item = switch (path) {
                case "generic_9x1", "generic_9x2", "generic_9x3",
                     "generic_9x4", "generic_9x5", "generic_9x6" -> "chest";
                case "generic_3x3" -> "dispenser";
                case "inventory" -> "leather_chestplate";
                case "creative_inventory", "game_mode" -> "grass_block";
                case "crafting" -> "crafting_table";
                case "crafter_3x3" -> "crafter";
                case "enchantment" -> "enchanting_table";
                case "smithing", "legacy_smithing" -> "smithing_table";
                case "merchant" -> "emerald";
                case "horse_inventory" -> "saddle";
                case "book_view" -> "written_book";
                case "chat", "book_edit", "chat_settings" -> "writable_book";
                case "book_sign" -> "feather";
                case "pause" -> "clock";
                case "advancements" -> "golden_apple";
                case "statistics", "font_settings", "telemetry", "credits",
                     "report_chat", "report_chat_selection" -> "paper";
                case "sign_edit" -> "oak_sign";
                case "hanging_sign_edit" -> "oak_hanging_sign";
                case "command_minecart" -> "command_block_minecart";
                case "jigsaw_block" -> "jigsaw";
                case "language" -> "book";
                case "resource_packs" -> "painting";
                case "settings", "video_settings", "debug_options", "options" -> "comparator";
                case "sound_settings" -> "note_block";
                case "controls", "key_binds", "mouse_settings" -> "lever";
                case "skin_settings", "report_skin" -> "leather_chestplate";
                case "accessibility" -> "spyglass";
                case "online_settings", "world_options" -> "compass";
                case "social_interactions", "friends" -> "player_head";
                case "report_player", "report_name", "report_reason", "unsupported" -> "barrier";
                case "game_rules" -> "command_block";
                case "other_vanilla" -> "book";
                // Ids that already name items pass through as they are, for example
                // "minecraft:furnace" becomes furnace.
                default -> path;
            };
            var key = Identifier.withDefaultNamespace(item);
            // The name is always looked up in the default namespace, so a path such as
            // "beacon_menu" with no matching item gives a book.
            return new ItemStack(BuiltInRegistries.ITEM.containsKey(key)
                ? BuiltInRegistries.ITEM.getValue(key) : Items.BOOK);
        });
    }
}
