// Stand-in for the host: a count of one item with its components, and its JSON codec.
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    public static final Codec<ItemStack> CODEC = Codec.of(ItemStack::toJson, ItemStack::fromJson);

    private final Item item;
    private int count;
    /**
     * Only components set on this stack; get returns null where the game would give the item's
     * default component.
     */
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    /**
     * The game reads the stack's max stack size component; this uses the item's default only.
     */
    public int getMaxStackSize() { return item.getDefaultMaxStackSize(); }
    public boolean isDamageableItem() { return item.maxDamage() > 0; }
    /**
     * With no override, the game falls back to the item, so enchanted stacks shine there but not
     * here.
     */
    public boolean hasFoil() { return Boolean.TRUE.equals(get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE)); }

    public int getDamageValue() {
        // Not clamped, unlike the game's, which keeps damage between 0 and the max damage.
        Integer damage = get(DataComponents.DAMAGE);
        return damage == null ? 0 : damage;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }

    public <T> void set(DataComponentType<T> type, T value) { components.put(type, value); }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<T> type) { return (T) components.remove(type); }

    public ItemStack copyWithCount(int count) {
        ItemStack copy = copy();
        if (copy != EMPTY) copy.count = count;
        return copy;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @SuppressWarnings("unchecked")
    private static JsonElement toJson(ItemStack stack) {
        if (stack.isEmpty()) throw new IllegalArgumentException("Empty stack");
        JsonObject json = new JsonObject();
        json.addProperty("id", BuiltInRegistries.ITEM.getKey(stack.item).toString());
        json.addProperty("count", stack.count);
        if (!stack.components.isEmpty()) {
            JsonObject components = new JsonObject();
            stack.components.forEach((type, value) ->
                    components.add(type.id().toString(), ((Codec<Object>) type.codec()).toJson(value)));
            json.add("components", components);
        }
        return json;
    }

    @SuppressWarnings("unchecked")
    private static ItemStack fromJson(JsonElement json) {
        JsonObject object = json.getAsJsonObject();
        Item item = Objects.requireNonNull(BuiltInRegistries.ITEM.getValue(Identifier.parse(object.get("id").getAsString())), "Unknown item");
        ItemStack stack = new ItemStack(item, object.has("count") ? object.get("count").getAsInt() : 1);
        if (object.has("components")) {
            for (var entry : object.getAsJsonObject("components").entrySet()) {
                var type = (DataComponentType<Object>) Objects.requireNonNull(DataComponents.BY_ID.get(Identifier.parse(entry.getKey())), "Unknown component");
                stack.set(type, type.codec().fromJson(entry.getValue()));
            }
        }
        return stack;
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
