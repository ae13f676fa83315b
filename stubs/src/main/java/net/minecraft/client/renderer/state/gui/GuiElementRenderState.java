// Stand-in for the host: a GUI element drawn with a pipeline, within its bounds.
package net.minecraft.client.renderer.state.gui;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;

import org.joml.Matrix3x2fc;

public interface GuiElementRenderState {
    RenderPipeline pipeline();
    ScreenRectangle scissorArea();
    ScreenRectangle bounds();

    static ScreenRectangle bounds(int x0, int y0, int x1, int y1, Matrix3x2fc pose, ScreenRectangle scissorArea) {
        ScreenRectangle bounds = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0).transformAxisAligned(pose);
        return scissorArea == null ? bounds : scissorArea.intersection(bounds);
    }
}
