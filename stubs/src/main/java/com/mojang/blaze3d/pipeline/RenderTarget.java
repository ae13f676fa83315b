// Stand-in for the host: a color and depth texture pair that can be drawn into.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public abstract class RenderTarget {
    public final int width, height;
    private GpuTexture colorTexture, depthTexture;
    private GpuTextureView colorTextureView;

    protected RenderTarget(String label, int width, int height, GpuFormat color, GpuFormat depth) {
        this.width = width;
        this.height = height;
        colorTexture = new GpuTexture(label + " / Color", color, width, height);
        depthTexture = new GpuTexture(label + " / Depth", depth, width, height);
        colorTextureView = new GpuTextureView(colorTexture);
    }

    public GpuTexture getColorTexture() { return colorTexture; }
    public GpuTextureView getColorTextureView() { return colorTextureView; }
    public GpuTexture getDepthTexture() { return depthTexture; }

    /**
     * This only drops the references; the game's destroyBuffers also closes the GPU textures.
     */
    public void destroyBuffers() {
        colorTexture = depthTexture = null;
        colorTextureView = null;
    }
}
