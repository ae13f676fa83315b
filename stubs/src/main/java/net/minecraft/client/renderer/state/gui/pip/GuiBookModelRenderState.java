// Stand-in for the host: the enchanting table's book shown in the GUI.
package net.minecraft.client.renderer.state.gui.pip;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.model.object.book.BookModel;
import net.minecraft.resources.Identifier;

public record GuiBookModelRenderState(BookModel bookModel, Identifier texture, float open, float flip,
        int x0, int y0, int x1, int y1, float scale, ScreenRectangle scissorArea) implements PictureInPictureRenderState {}
