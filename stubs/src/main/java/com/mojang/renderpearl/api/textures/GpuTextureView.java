// Stand-in for the host: a view of a GPU texture.
package com.mojang.renderpearl.api.textures;

public record GpuTextureView(GpuTexture texture) {}
