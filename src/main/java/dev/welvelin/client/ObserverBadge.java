package dev.welvelin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

/**
 * Paints the live-observer badge — an eye glyph and the count — over the open menu at the stored
 * fractional position. Shared by the menu screens and the position editor, so the placed
 * badge looks exactly like the one drawn in-game.
 */
public final class ObserverBadge {
    private ObserverBadge() {}

    /** Draws nothing unless the server, the settings and the current menu all allow the badge. */
    public static void draw(GuiGraphicsExtractor graphics, Screen screen) {
        // The position editor paints its own preview badge, so the live one is skipped there.
        if (!WigoClient.allowsObserverCounter() || !Settings.showObservers || !Settings.sharing()
                || !WigoClient.connected || screen instanceof ObserverPositionScreen) return;
        if (GuiCapture.active()) return;

        String kind = GuiCapture.classify(screen);
        String menu = MenuIds.of(screen, kind);
        // A screen classified as "none" has no menu id to check, so it never gets a badge.
        if (kind.equals("none") || !Settings.menuEnabled(menu) || !WigoClient.serverAllows(menu)) return;

        // The stored fractions are scaled to pixels here. A dash replaces the count when the
        // server cannot report observer counts.
        paint(graphics, screen.width, screen.height, Settings.observerX * screen.width, Settings.observerY * screen.height,
                WigoClient.supportsObserverCounts() ? Integer.toString(WigoClient.observerCount) : "—");
    }

    public static ObserverBadgeLayout paint(GuiGraphicsExtractor graphics, int screenWidth, int screenHeight,
            double fractionX, double fractionY, String count) {
        Font font = Minecraft.getInstance().font;
        ObserverBadgeLayout layout = ObserverBadgeLayout.at(screenWidth, screenHeight, fractionX, fractionY, font.width(count));
        int x = layout.left(), y = layout.y(), eyeX = layout.eyeX(), countX = layout.numberX();
        // A translucent backdrop extends 2 pixels beyond the badge on every side.
        graphics.fill(x - 2, y - 2, layout.right() + 2, y + ObserverBadgeLayout.HEIGHT + 2, 0xA0101010);
        // EYE is 13 by 9, matching EYE_WIDTH and HEIGHT. '#' is drawn light, '.' dark, and a space
        // is left transparent.
        for (int row = 0; row < EYE.length; row++) for (int col = 0; col < EYE[row].length(); col++) {
            char pixel = EYE[row].charAt(col);
            if (pixel == ' ') continue;
            graphics.fill(eyeX + col, y + row, eyeX + col + 1, y + row + 1,
                    pixel == '#' ? 0xFFF0F0F0 : 0xFF404040);
        }
        graphics.text(font, count, countX, y, 0xFFFFFFFF, true);
        return layout;
    }

    private static final String[] EYE = {
        "    #####    ",
        "  #########  ",
        " ##.......## ",
        "##...###...##",
        "#....###....#",
        "##...###...##",
        " ##.......## ",
        "  #########  ",
        "    #####    "
    };
}
