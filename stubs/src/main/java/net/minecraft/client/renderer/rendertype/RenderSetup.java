// Stand-in for the host: what a render type draws with: its pipeline, textures and transparency pipelines.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.resources.Identifier;

public record RenderSetup(RenderPipeline pipeline, Map<String, Identifier> textures, OitPipelineSet oitPipelines) {
    public static Builder builder(RenderPipeline pipeline) { return new Builder(pipeline); }

    public static final class Builder {
        private final RenderPipeline pipeline;
        private final Map<String, Identifier> textures = new LinkedHashMap<>();
        private OitPipelineSet oitPipelines;

        private Builder(RenderPipeline pipeline) { this.pipeline = pipeline; }

        public Builder withTexture(String sampler, Identifier texture) { textures.put(sampler, texture); return this; }
        public Builder setOitPipelines(OitPipelineSet pipelines) { oitPipelines = pipelines; return this; }
        public RenderSetup createRenderSetup() { return new RenderSetup(pipeline, Map.copyOf(textures), oitPipelines); }
    }
}
