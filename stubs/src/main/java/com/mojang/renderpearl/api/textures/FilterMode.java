// Stand-in for the host: a sampler's filter.
package com.mojang.renderpearl.api.textures;

public enum FilterMode { NEAREST, LINEAR }
