// Stand-in for the host: the built-in model layers.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public final class ModelLayers {
    public static final ModelLayerLocation BOOK = main("book");
    public static final ModelLayerLocation STANDING_BANNER_FLAG = main("standing_banner_flag");
    public static final ModelLayerLocation PLAYER = main("player");

    private ModelLayers() {}

    private static ModelLayerLocation main(String model) { return new ModelLayerLocation(Identifier.withDefaultNamespace(model), "main"); }
}
