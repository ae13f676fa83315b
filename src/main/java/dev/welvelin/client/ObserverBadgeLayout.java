/*
 * Positions the 13x9 eye centred on a pixel point, clamped to stay 3 pixels inside the screen. The
 * count goes on the side facing the screen centre and flips sides if it would cross the padding.
 * left and right span both parts.
 */
package dev.welvelin.client;

public record ObserverBadgeLayout(int eyeX, int y, int numberX, int left, int right, boolean numberLeft) {
    public static final int EYE_WIDTH = 13, HEIGHT = 9, GAP = 3, PADDING = 3;

    public static ObserverBadgeLayout at(int screenWidth, int screenHeight, double fractionX,
            double fractionY, int countWidth) {
        int eyeX = Math.clamp((int) Math.round(fractionX) - EYE_WIDTH / 2, PADDING,
                Math.max(PADDING, screenWidth - PADDING - EYE_WIDTH));
        int y = Math.clamp((int) Math.round(fractionY) - HEIGHT / 2, PADDING,
                Math.max(PADDING, screenHeight - PADDING - HEIGHT));
        boolean numberLeft = fractionX < screenWidth / 2.0;
        // E.g. a screen 200 wide, x 10 and count width 6: eyeX is 4, the left side needs 4-3-6 <
        // 3, so the count moves right.
        if (numberLeft && eyeX - GAP - countWidth < PADDING) numberLeft = false;
        else if (!numberLeft && eyeX + EYE_WIDTH + GAP + countWidth > screenWidth - PADDING) numberLeft = true;
        int numberX = numberLeft ? eyeX - GAP - countWidth : eyeX + EYE_WIDTH + GAP;
        return new ObserverBadgeLayout(eyeX, y, numberX, Math.min(eyeX, numberX),
                Math.max(eyeX + EYE_WIDTH, numberX + countWidth), numberLeft);
    }
}
