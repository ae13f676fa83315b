// Stand-in for the host: the item stack components the mod reads or strips.
package net.minecraft.core.component;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.saveddata.maps.MapId;

public final class DataComponents {
    /**
     * Components are kept in this public map filled by register, whereas the game registers them
     * in BuiltInRegistries.DATA_COMPONENT_TYPE.
     */
    public static final Map<Identifier, DataComponentType<?>> BY_ID = new LinkedHashMap<>();
    private static final Codec<JsonElement> RAW = Codec.of(value -> value, JsonElement::deepCopy);

    public static final DataComponentType<Integer> DAMAGE = register("damage", Codec.of(JsonPrimitive::new, JsonElement::getAsInt));
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage", Codec.of(JsonPrimitive::new, JsonElement::getAsInt));
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE =
            register("enchantment_glint_override", Codec.of(JsonPrimitive::new, JsonElement::getAsBoolean));
    public static final DataComponentType<JsonElement> CONTAINER = register("container", RAW);
    public static final DataComponentType<JsonElement> BUNDLE_CONTENTS = register("bundle_contents", RAW);
    public static final DataComponentType<JsonElement> WRITTEN_BOOK_CONTENT = register("written_book_content", RAW);
    public static final DataComponentType<JsonElement> WRITABLE_BOOK_CONTENT = register("writable_book_content", RAW);
    public static final DataComponentType<JsonElement> LORE = register("lore", RAW);
    public static final DataComponentType<MapId> MAP_ID = register("map_id", Codec.of(id -> new JsonPrimitive(id.id()), json -> new MapId(json.getAsInt())));
    /**
     * Only the slot is kept, written as a bare string, whereas the game's equippable component is
     * an object with a slot field and further fields such as the equip sound.
     */
    public static final DataComponentType<Equippable> EQUIPPABLE = register("equippable", Codec.of(
            value -> new JsonPrimitive(value.slot().getSerializedName()), json -> new Equippable(EquipmentSlot.byName(json.getAsString()))));

    private DataComponents() {}

    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        var type = new DataComponentType<>(Identifier.withDefaultNamespace(name), codec);
        BY_ID.put(type.id(), type);
        return type;
    }
}
