// Stand-in for the host: the global render state: device, samplers and the current projection.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.renderpearl.api.GpuDevice;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final SamplerCache SAMPLERS = new SamplerCache();
    private static GpuBufferSlice projection;
    private static ProjectionType projectionType = ProjectionType.PERSPECTIVE;

    private RenderSystem() {}

    public static GpuDevice getDevice() { return DEVICE; }
    public static SamplerCache getSamplerCache() { return SAMPLERS; }
    public static GpuBufferSlice getProjectionMatrixBuffer() { return projection; }
    public static ProjectionType getProjectionType() { return projectionType; }

    public static void setProjectionMatrix(GpuBufferSlice buffer, ProjectionType type) {
        projection = buffer;
        projectionType = type;
    }
}
