// Stand-in for the host: a render pass into a color target; a shell that takes the draw calls.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import net.minecraft.resources.Identifier;

public final class RenderPass {
    public final GpuTextureView target;

    RenderPass(GpuTextureView target) { this.target = target; }

    public void setPipeline(RenderPipeline pipeline) {}
    public void bindTexture(String name, Identifier texture) {}
    public void drawIndexed(int indexCount) {}
}
