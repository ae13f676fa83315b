// Stand-in for the host: a filled rectangle with a vertical gradient.
package net.minecraft.client.renderer.state.gui;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;

import org.joml.Matrix3x2fc;

public record ColoredRectangleRenderState(RenderPipeline pipeline, Matrix3x2fc pose, int x0, int y0, int x1, int y1,
        int col1, int col2, ScreenRectangle scissorArea, ScreenRectangle bounds) implements GuiElementRenderState {
    public ColoredRectangleRenderState(RenderPipeline pipeline, Matrix3x2fc pose, int x0, int y0, int x1, int y1,
            int col1, int col2, ScreenRectangle scissorArea) {
        this(pipeline, pose, x0, y0, x1, y1, col1, col2, scissorArea,
                GuiElementRenderState.bounds(x0, y0, x1, y1, pose, scissorArea));
    }
}
