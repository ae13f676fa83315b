// Stand-in for the host: a named render setup that geometry is built and drawn with.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import org.joml.Matrix4f;

public class RenderType {
    private final String name;
    private final RenderSetup setup;

    private RenderType(String name, RenderSetup setup) {
        this.name = name;
        this.setup = setup;
    }

    static RenderType create(String name, RenderSetup setup) { return new RenderType(name, setup); }

    public boolean hasBlending() {
        return setup.pipeline().getColorTargetStates().stream().anyMatch(target -> target.blendFunction() != null);
    }

    public VertexFormat format() { return setup.pipeline().getVertexFormatBindings().getFirst(); }
    public PrimitiveTopology primitiveTopology() { return setup.pipeline().getPrimitiveTopology(); }

    public PreparedRenderType prepare() {
        return new PreparedRenderType(name, setup.pipeline(), setup.oitPipelines(), new GpuBufferSlice(new Matrix4f()),
                null, setup.textures());
    }
}
