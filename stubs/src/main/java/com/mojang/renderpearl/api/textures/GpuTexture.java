// Stand-in for the host: a GPU texture (a shell with its size and format).
package com.mojang.renderpearl.api.textures;

import com.mojang.renderpearl.api.GpuFormat;

public record GpuTexture(String label, GpuFormat format, int width, int height) {}
