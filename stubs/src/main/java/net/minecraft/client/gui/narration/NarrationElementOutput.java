// Stand-in for the host: where a widget writes its narration (the stand-in narrates nothing).
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {}
