// Stand-in for the host: a scissor rectangle in target pixels.
package com.mojang.blaze3d.systems;

public record ScissorState(int x, int y, int width, int height) {}
