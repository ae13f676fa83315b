// Stand-in for the host: a vertex layout, known by name.
package com.mojang.renderpearl.api.vertex;

public record VertexFormat(String name) {}
