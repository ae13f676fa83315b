// Stand-in for the host: a baked model part (a shell naming its layer).
package net.minecraft.client.model.geom;

public record ModelPart(ModelLayerLocation layer) {}
