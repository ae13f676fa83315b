// Stand-in for the host: a GUI element rendered offscreen by a picture-in-picture renderer.
package net.minecraft.client.renderer.state.gui.pip;

import net.minecraft.client.gui.navigation.ScreenRectangle;

public interface PictureInPictureRenderState {
    int x0();
    int y0();
    int x1();
    int y1();
    ScreenRectangle scissorArea();

    default float scale() { return 1; }

    default ScreenRectangle bounds() {
        ScreenRectangle bounds = new ScreenRectangle(x0(), y0(), x1() - x0(), y1() - y0());
        return scissorArea() == null ? bounds : scissorArea().intersection(bounds);
    }
}
