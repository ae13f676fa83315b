// Stand-in for the host: the layout of a group of shader bindings, known by name.
package com.mojang.renderpearl.api.pipeline;

public record BindGroupLayout(String name) {}
