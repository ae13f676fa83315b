// Stand-in for the host: records GPU commands; a shell that clears a texture's contents and opens render passes.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector4fc;

public final class CommandEncoder {
    /** The passes opened since the frame began (the game renderer clears them), a record of what was drawn. */
    public final List<RenderPass> passes = new ArrayList<>();

    public void clearColorAndDepthTextures(GpuTexture color, Vector4fc clearColor, GpuTexture depth, double clearDepth) {
        color.contents.clear();
    }

    public RenderPass createRenderPass(GpuTextureView color) {
        var pass = new RenderPass(color);
        passes.add(pass);
        return pass;
    }
}
