// Stand-in for the host: a texture sampler.
package com.mojang.renderpearl.api.textures;

public record GpuSampler(FilterMode filter) {}
