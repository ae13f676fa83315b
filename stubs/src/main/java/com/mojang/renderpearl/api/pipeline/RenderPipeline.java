// Stand-in for the host: a render pipeline's description (shaders, bind groups, states); no GPU work.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class RenderPipeline {
    private final Identifier location;
    private final List<Identifier> shaders;
    private final List<String> shaderDefines;
    private final List<BindGroupLayout> bindGroupLayouts;
    private final List<ColorTargetState> colorTargetStates;
    private final DepthStencilState depthStencilState;
    private final PolygonMode polygonMode;
    private final boolean cull;
    private final List<VertexFormat> vertexFormats;
    private final PrimitiveTopology primitiveTopology;
    private final int pushConstantSize, sortKey;

    protected RenderPipeline(Identifier location, List<Identifier> shaders, List<String> shaderDefines,
            List<BindGroupLayout> bindGroupLayouts, ColorTargetState[] colorTargetStates, DepthStencilState depthStencilState,
            PolygonMode polygonMode, boolean cull, VertexFormat[] vertexFormats, PrimitiveTopology primitiveTopology,
            int pushConstantSize, int sortKey) {
        this.location = location;
        this.shaders = List.copyOf(shaders);
        this.shaderDefines = List.copyOf(shaderDefines);
        this.bindGroupLayouts = List.copyOf(bindGroupLayouts);
        this.colorTargetStates = List.of(colorTargetStates);
        this.depthStencilState = depthStencilState;
        this.polygonMode = polygonMode;
        this.cull = cull;
        this.vertexFormats = List.of(vertexFormats);
        this.primitiveTopology = primitiveTopology;
        this.pushConstantSize = pushConstantSize;
        this.sortKey = sortKey;
    }

    public static Builder builder() { return new Builder(); }

    public Identifier getLocation() { return location; }
    public List<Identifier> getShaders() { return shaders; }
    public List<String> getShaderDefines() { return shaderDefines; }
    public List<BindGroupLayout> getBindGroupLayouts() { return bindGroupLayouts; }
    public List<ColorTargetState> getColorTargetStates() { return colorTargetStates; }
    public DepthStencilState getDepthStencilState() { return depthStencilState; }
    public PolygonMode getPolygonMode() { return polygonMode; }
    public boolean isCull() { return cull; }
    public List<VertexFormat> getVertexFormatBindings() { return vertexFormats; }
    public PrimitiveTopology getPrimitiveTopology() { return primitiveTopology; }
    public int pushConstantSize() { return pushConstantSize; }
    public int getSortKey() { return sortKey; }

    public static final class Builder {
        private Identifier location, vertexShader, fragmentShader;
        private final List<String> defines = new ArrayList<>();
        private final List<BindGroupLayout> layouts = new ArrayList<>();
        private final List<VertexFormat> formats = new ArrayList<>();
        private ColorTargetState colorTarget = ColorTargetState.DEFAULT;
        private DepthStencilState depth = new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, true);
        private PrimitiveTopology topology = PrimitiveTopology.TRIANGLES;
        private boolean cull = true;

        public Builder withLocation(Identifier location) { this.location = location; return this; }
        public Builder withVertexShader(String id) { vertexShader = Identifier.withDefaultNamespace(id); return this; }
        public Builder withFragmentShader(Identifier id) { fragmentShader = id; return this; }
        public Builder withShaderDefine(String define) { defines.add(define); return this; }
        public Builder withBindGroupLayout(BindGroupLayout layout) { layouts.add(layout); return this; }
        public Builder withVertexBinding(int index, VertexFormat format) { formats.add(index, format); return this; }
        public Builder withColorTargetState(ColorTargetState state) { colorTarget = state; return this; }
        public Builder withDepthStencilState(DepthStencilState state) { depth = state; return this; }
        public Builder withPrimitiveTopology(PrimitiveTopology topology) { this.topology = topology; return this; }
        public Builder withCull(boolean cull) { this.cull = cull; return this; }

        public RenderPipeline build() {
            return new RenderPipeline(location, List.of(vertexShader, fragmentShader), defines, layouts,
                    new ColorTargetState[] {colorTarget}, depth, PolygonMode.FILL, cull,
                    formats.toArray(VertexFormat[]::new), topology, 0, 0);
        }
    }
}
