// Stand-in for the host: a player skin model shown in the GUI.
package net.minecraft.client.renderer.state.gui.pip;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.model.Model;
import net.minecraft.resources.Identifier;

public record GuiSkinRenderState(Model.Simple playerModel, Identifier texture, float rotationX, float rotationY, float pivotY,
        int x0, int y0, int x1, int y1, float scale, ScreenRectangle scissorArea) implements PictureInPictureRenderState {}
