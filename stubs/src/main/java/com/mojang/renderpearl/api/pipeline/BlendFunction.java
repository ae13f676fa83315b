// Stand-in for the host: a color blend function.
package com.mojang.renderpearl.api.pipeline;

public enum BlendFunction { TRANSLUCENT, TRANSLUCENT_PREMULTIPLIED_ALPHA }
