// Stand-in for the host: sets up the light directions for what is drawn next (a shell).
package com.mojang.blaze3d.platform;

public class Lighting {
    public enum Entry { LEVEL, ENTITY_IN_UI }

    public void setupFor(Entry entry) {}
}
