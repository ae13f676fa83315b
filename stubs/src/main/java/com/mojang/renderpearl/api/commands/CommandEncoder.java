// Stand-in for the host: records GPU commands; a shell that clears nothing and opens render passes.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import org.joml.Vector4fc;

public final class CommandEncoder {
    public void clearColorAndDepthTextures(GpuTexture color, Vector4fc clearColor, GpuTexture depth, double clearDepth) {}

    public RenderPass createRenderPass(GpuTextureView color) { return new RenderPass(color); }
}
