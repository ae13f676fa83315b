// Stand-in for the host: the order in which a draw's primitives are sorted.
package com.mojang.blaze3d.vertex;

public enum VertexSorting { DISTANCE_TO_ORIGIN, ORTHOGRAPHIC_Z }
