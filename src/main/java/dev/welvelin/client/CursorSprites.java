/*
 * Draws cursor styles in two sizes: draw centres the sprite on a point, and icon fills a 16 by 16
 * box from its top-left corner. Sprite locations are resolved once per style and kept until
 * clear() runs. The default-namespace GUI sprite wins if the resource manager finds it; otherwise
 * the bundled wigo texture is used. The ARROW style is painted pixel by pixel instead.
 */
package dev.welvelin.client;

import dev.welvelin.config.CursorStyle;

import java.io.Closeable;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/** Prefers the Minecraft mouse-cursor GUI sprite when present, with a bundled fallback. */
public final class CursorSprites {
    /**
     * Per-style cache of resolved sprite locations, filled lazily by texture().
     */
    private static final Map<CursorStyle, Identifier> textures = new EnumMap<>(CursorStyle.class);

    private CursorSprites() {}

    public static void clear() {
        textures.clear();
    }

    private static Identifier texture(final CursorStyle style) {
        // The resource check runs only on the first use of a style after construction or clear().
        return textures.computeIfAbsent(style, value -> {
            final var nativeTexture = Identifier.withDefaultNamespace("textures/gui/sprites/" + value.texture);
            try {
                final Object resource = Minecraft.getInstance().getResourceManager().getResource(nativeTexture);
                // The lookup result is accepted either as an Optional, used when present, or as a
                // non-null resource that is closed if Closeable.
                if (resource instanceof final Optional<?> optional) {
                    if (optional.isPresent()) return nativeTexture;
                } else if (resource != null) {
                    if (resource instanceof Closeable closeable) closeable.close();
                    return nativeTexture;
                }
            } catch (final Exception _) {
                // Any lookup failure falls through to the bundled sprite.
            }
            return Identifier.fromNamespaceAndPath("wigo", "textures/gui/cursor/" + value.key + ".png");
        });
    }

    public static void draw(final GuiGraphicsExtractor g, final CursorStyle style, final int x, final int y) {
        if (style == CursorStyle.ARROW) {
            arrow(g, x, y);
            return;
        }
        // Offsetting by half the size centres the sprite on (x, y).
        g.blit(RenderPipelines.GUI_TEXTURED, texture(style), x - style.width / 2, y - style.height / 2,
                0, 0, style.width, style.height, style.width, style.height);
    }

    static void icon(final GuiGraphicsExtractor g, final CursorStyle style, final int x, final int y) {
        if (style == CursorStyle.ARROW) {
            // The arrow is shifted 3 pixels right to sit inside the 16-wide icon box.
            arrow(g, x + 3, y);
            return;
        }
        g.blit(RenderPipelines.GUI_TEXTURED, texture(style), x, y, 0, 0, 16, 16, 16, 16);
    }

    private static void arrow(final GuiGraphicsExtractor g, final int x, final int y) {
        final var rows = new String[] {
            "B", "BB", "BWB", "BWWB", "BWWWB", "BWWWWB", "BWWWWWB", "BWWWWWWB", "BWWWWWWWB",
            "BWWWWBBBBB", "BWWBWB", "BWB BWB", "BB  BWB", "B    BWB", "     BWB", "      BB"
        };
        for (int row = 0; row < rows.length; row++) {
            for (int col = 0; col < rows[row].length(); col++) {
                final char c = rows[row].charAt(col);
                // 'W' paints white, any other non-space character paints black, and spaces stay
                // transparent.
                if (c != ' ') g.fill(x + col, y + row, x + col + 1, y + row + 1, c == 'W' ? 0xffffffff : 0xff000000);
            }
        }
    }
}
