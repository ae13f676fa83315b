// Stand-in for the host: how polygons are filled.
package com.mojang.renderpearl.api.pipeline;

public enum PolygonMode { FILL, WIREFRAME }
