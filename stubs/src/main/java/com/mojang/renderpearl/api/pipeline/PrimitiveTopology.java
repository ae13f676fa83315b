// Stand-in for the host: how vertices form primitives.
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology { TRIANGLES, QUADS }
