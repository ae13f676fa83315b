// Stand-in for the host: a texture filled from an image in memory.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(String label, int width, int height, boolean clear) {
        pixels = new NativeImage(width, height);
        texture = new GpuTexture(label, GpuFormat.RGBA8_UNORM, width, height);
        textureView = new GpuTextureView(texture);
    }

    public NativeImage getPixels() { return pixels; }
    /**
     * Does nothing here; the game copies the pixels into the GPU texture.
     */
    public void upload() {}
}
