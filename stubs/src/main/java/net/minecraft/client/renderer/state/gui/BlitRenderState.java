// Stand-in for the host: a textured rectangle.
package net.minecraft.client.renderer.state.gui;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2fc;

public record BlitRenderState(RenderPipeline pipeline, Identifier texture, Matrix3x2fc pose, int x0, int y0, int x1, int y1,
        float u0, float u1, float v0, float v1, int color, ScreenRectangle scissorArea, ScreenRectangle bounds)
        implements GuiElementRenderState {
    public BlitRenderState(RenderPipeline pipeline, Identifier texture, Matrix3x2fc pose, int x0, int y0, int x1, int y1,
            float u0, float u1, float v0, float v1, int color, ScreenRectangle scissorArea) {
        this(pipeline, texture, pose, x0, y0, x1, y1, u0, u1, v0, v1, color, scissorArea,
                GuiElementRenderState.bounds(x0, y0, x1, y1, pose, scissorArea));
    }
}
