/*
 * Converts item stacks to JSON and back for mirroring. encode strips container, bundle, book and
 * lore components from a copy and runs the item codec; if encoding throws or exceeds
 * MirrorState.MAX_STACK_CHARS, it returns only the id, count, damage and glint. decode returns an
 * empty stack for null, JSON null or input that does not parse.
 */
package dev.welvelin;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import dev.welvelin.protocol.MirrorState;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.item.ItemStack;

public final class StackJson {
    private StackJson() {}

    public static JsonElement encode(ItemStack stack, RegistryAccess registries) {
        if (stack.isEmpty()) return JsonNull.INSTANCE;
        // Components are removed from a copy so the caller's stack keeps them.
        ItemStack redacted = stack.copy();
        redacted.remove(DataComponents.CONTAINER);
        redacted.remove(DataComponents.BUNDLE_CONTENTS);
        redacted.remove(DataComponents.WRITTEN_BOOK_CONTENT);
        redacted.remove(DataComponents.WRITABLE_BOOK_CONTENT);
        redacted.remove(DataComponents.LORE);
        try {
            JsonElement result = ItemStack.CODEC
                    .encodeStart(RegistryOps.create(JsonOps.INSTANCE, registries), redacted)
                    .getOrThrow();
            // The budget counts characters of the compact JSON text.
            if (result.toString().length() <= MirrorState.MAX_STACK_CHARS) return result;
        } catch (RuntimeException ignored) {
            // Fall back to a small visual model when encoding fails or the
            // result exceeds the size budget.
        }

        JsonObject visual = new JsonObject();
        visual.addProperty("id", BuiltInRegistries.ITEM.getKey(redacted.getItem()).toString());
        visual.addProperty("count", redacted.getCount());
        JsonObject components = new JsonObject();
        if (redacted.isDamageableItem()) {
            components.addProperty("minecraft:damage", redacted.getDamageValue());
        }
        // The override flag keeps the glint visible on the fallback model.
        if (redacted.hasFoil()) {
            components.addProperty("minecraft:enchantment_glint_override", true);
        }
        if (!components.isEmpty()) visual.add("components", components);
        return visual;
    }

    public static ItemStack decode(JsonElement item, RegistryAccess registries) {
        if (item == null || item.isJsonNull()) return ItemStack.EMPTY;
        // A parse failure yields an empty stack instead of an exception.
        return ItemStack.CODEC.parse(RegistryOps.create(JsonOps.INSTANCE, registries), item)
                .result()
                .orElse(ItemStack.EMPTY);
    }
}
