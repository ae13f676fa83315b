// Stand-in for the host: a slice of a GPU buffer, here holding the matrix it was filled with.
package com.mojang.renderpearl.api.buffers;

import org.joml.Matrix4fc;

public record GpuBufferSlice(Matrix4fc matrix) {}
