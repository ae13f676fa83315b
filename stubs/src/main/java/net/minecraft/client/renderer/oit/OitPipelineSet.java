// Stand-in for the host: the order independent transparency pipelines made from one base pipeline.
package net.minecraft.client.renderer.oit;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.function.UnaryOperator;

import net.minecraft.resources.Identifier;

public record OitPipelineSet(RenderPipeline depthBounds, RenderPipeline transmittance, RenderPipeline accumulate) {
    public static Builder builder(String name, RenderPipeline.Builder base) { return new Builder(name, base); }

    public static final class Builder {
        private final String name;
        private final RenderPipeline.Builder base;
        private UnaryOperator<RenderPipeline.Builder> depthBounds = b -> b, transmittance = b -> b, accumulate = b -> b;

        private Builder(String name, RenderPipeline.Builder base) {
            this.name = name;
            this.base = base;
        }

        public Builder withDepthBoundsModifier(UnaryOperator<RenderPipeline.Builder> modifier) { depthBounds = modifier; return this; }
        public Builder withTransmittanceModifier(UnaryOperator<RenderPipeline.Builder> modifier) { transmittance = modifier; return this; }
        public Builder withAccumulateModifier(UnaryOperator<RenderPipeline.Builder> modifier) { accumulate = modifier; return this; }

        public OitPipelineSet build() {
            return new OitPipelineSet(build(depthBounds, "depth_bounds"), build(transmittance, "transmittance"),
                    build(accumulate, "accumulate"));
        }

        private RenderPipeline build(UnaryOperator<RenderPipeline.Builder> modifier, String stage) {
            return modifier.apply(base.withLocation(Identifier.withDefaultNamespace("pipeline/oit/" + name + "/" + stage))).build();
        }
    }
}
