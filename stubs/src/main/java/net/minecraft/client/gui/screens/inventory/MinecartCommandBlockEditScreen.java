// Stand-in for the host: the command edit screen of a command block minecart.
package net.minecraft.client.gui.screens.inventory;

public class MinecartCommandBlockEditScreen extends AbstractCommandBlockEditScreen {}
