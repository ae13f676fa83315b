// Stand-in for the host: the mouse position in window pixels.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

public class MouseHandler {
    private double xpos, ypos;

    public double getScaledXPos(Window window) { return xpos * window.getGuiScaledWidth() / window.getScreenWidth(); }
    public double getScaledYPos(Window window) { return ypos * window.getGuiScaledHeight() / window.getScreenHeight(); }

    public void setPos(double xpos, double ypos) {
        this.xpos = xpos;
        this.ypos = ypos;
    }
}
