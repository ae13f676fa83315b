// Stand-in for the host: a banner's pattern layers (pattern id and dye color, bottom first), with its codec.
package net.minecraft.world.level.block.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.DyeColor;

public record BannerPatternLayers(List<Layer> layers) {
    public static final Codec<BannerPatternLayers> CODEC = Codec.of(BannerPatternLayers::toJson, BannerPatternLayers::fromJson);

    /**
     * The pattern is a plain id string, not a registry holder as in the game.
     */
    public record Layer(String pattern, DyeColor color) {}

    private static JsonElement toJson(BannerPatternLayers value) {
        JsonArray array = new JsonArray();
        for (Layer layer : value.layers) {
            JsonObject json = new JsonObject();
            json.addProperty("pattern", layer.pattern);
            json.addProperty("color", layer.color.name().toLowerCase());
            array.add(json);
        }
        return array;
    }

    private static BannerPatternLayers fromJson(JsonElement json) {
        List<Layer> layers = new ArrayList<>();
        for (JsonElement entry : json.getAsJsonArray()) {
            JsonObject layer = entry.getAsJsonObject();
            layers.add(new Layer(layer.get("pattern").getAsString(), DyeColor.valueOf(layer.get("color").getAsString().toUpperCase())));
        }
        return new BannerPatternLayers(List.copyOf(layers));
    }
}
