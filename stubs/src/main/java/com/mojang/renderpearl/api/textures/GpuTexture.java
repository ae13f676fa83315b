// Stand-in for the host: a GPU texture, a shell with its size and format; instead of pixels it keeps the
// GUI elements drawn into it since it was last cleared.
package com.mojang.renderpearl.api.textures;

import com.mojang.renderpearl.api.GpuFormat;

import java.util.ArrayList;
import java.util.List;

public final class GpuTexture {
    private final String label;
    private final GpuFormat format;
    private final int width, height;
    /** The GUI render states drawn into this texture since it was last cleared, in draw order. */
    public final List<Object> contents = new ArrayList<>();

    public GpuTexture(String label, GpuFormat format, int width, int height) {
        this.label = label;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public String label() { return label; }
    public GpuFormat format() { return format; }
    public int width() { return width; }
    public int height() { return height; }
}
