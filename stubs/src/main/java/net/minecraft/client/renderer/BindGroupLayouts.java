// Stand-in for the host: the built-in shader binding layouts.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.BindGroupLayout;

public final class BindGroupLayouts {
    public static final BindGroupLayout GLOBALS = new BindGroupLayout("Globals");
    public static final BindGroupLayout PROJECTION = new BindGroupLayout("Projection");
    public static final BindGroupLayout DYNAMIC_TRANSFORMS = new BindGroupLayout("DynamicTransforms");
    public static final BindGroupLayout SAMPLER0 = new BindGroupLayout("Sampler0");

    private BindGroupLayouts() {}
}
