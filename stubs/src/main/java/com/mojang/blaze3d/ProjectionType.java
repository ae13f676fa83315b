// Stand-in for the host: a projection kind and the vertex order it sorts translucent geometry by.
package com.mojang.blaze3d;

import com.mojang.blaze3d.vertex.VertexSorting;

public enum ProjectionType {
    PERSPECTIVE(VertexSorting.DISTANCE_TO_ORIGIN), ORTHOGRAPHIC(VertexSorting.ORTHOGRAPHIC_Z);

    private final VertexSorting sorting;

    ProjectionType(VertexSorting sorting) { this.sorting = sorting; }

    public VertexSorting vertexSorting() { return sorting; }
}
