// Stand-in for the host: the game window, a fixed 1280x720 at GUI scale 3 (427x240 GUI units).
package com.mojang.blaze3d.platform;

public class Window {
    private final int width = 1280, height = 720, guiScale = 3;

    public int getScreenWidth() { return width; }
    public int getScreenHeight() { return height; }
    public int getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { return (width + guiScale - 1) / guiScale; }
    public int getGuiScaledHeight() { return (height + guiScale - 1) / guiScale; }
}
