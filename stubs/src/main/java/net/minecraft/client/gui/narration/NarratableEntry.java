// Stand-in for the host: marks an element that narration may read (the stand-in narrates nothing).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {}
