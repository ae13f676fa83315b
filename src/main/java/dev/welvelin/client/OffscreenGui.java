/*
 * Declares one hook that hands an implementer a render target and an int buffer.
 */
package dev.welvelin.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

public interface OffscreenGui {
    void wigoTarget(RenderTarget target, int buffer);
}
