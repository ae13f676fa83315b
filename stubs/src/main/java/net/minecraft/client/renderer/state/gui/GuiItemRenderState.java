// Stand-in for the host: an item stack drawn in the GUI.
package net.minecraft.client.renderer.state.gui;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fc;

public record GuiItemRenderState(ItemStack stack, Matrix3x2fc pose, int x, int y, ScreenRectangle scissorArea) {}
