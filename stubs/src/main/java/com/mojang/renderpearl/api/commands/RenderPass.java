// Stand-in for the host: a render pass into a color target; a shell that records the draw calls it takes.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.joml.Vector3fc;

public final class RenderPass {
    public final GpuTextureView target;
    /** The draws taken, oldest first. */
    public final List<Draw> draws = new ArrayList<>();
    private RenderPipeline pipeline;
    private final Map<String, Identifier> textures = new HashMap<>();

    /** A draw: its pipeline, the textures bound, its index count and the middle of its vertices (null if unknown). */
    public record Draw(RenderPipeline pipeline, Map<String, Identifier> textures, int indexCount, Vector3fc center) {}

    RenderPass(GpuTextureView target) { this.target = target; }

    /** Sets the pipeline of the next draws; their textures are bound after it. */
    public void setPipeline(RenderPipeline pipeline) {
        this.pipeline = pipeline;
        textures.clear();
    }

    public void bindTexture(String name, Identifier texture) { textures.put(name, texture); }
    public void drawIndexed(int indexCount) { drawIndexed(indexCount, null); }
    public void drawIndexed(int indexCount, Vector3fc center) { draws.add(new Draw(pipeline, Map.copyOf(textures), indexCount, center)); }
}
