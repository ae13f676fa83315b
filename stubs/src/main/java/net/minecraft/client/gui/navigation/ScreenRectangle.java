// Stand-in for the host: an axis-aligned rectangle of the GUI in gui pixels.
package net.minecraft.client.gui.navigation;

import org.joml.Matrix3x2fc;
import org.joml.Vector2f;

public record ScreenRectangle(int left, int top, int width, int height) {
    public int right() { return left + width; }
    public int bottom() { return top + height; }

    public ScreenRectangle intersection(ScreenRectangle other) {
        int l = Math.max(left, other.left), t = Math.max(top, other.top);
        int r = Math.min(right(), other.right()), b = Math.min(bottom(), other.bottom());
        return l < r && t < b ? new ScreenRectangle(l, t, r - l, b - t) : null;
    }

    public ScreenRectangle transformAxisAligned(Matrix3x2fc pose) {
        Vector2f a = pose.transformPosition(left, top, new Vector2f());
        Vector2f b = pose.transformPosition(right(), bottom(), new Vector2f());
        int l = (int) Math.floor(Math.min(a.x, b.x)), t = (int) Math.floor(Math.min(a.y, b.y));
        return new ScreenRectangle(l, t, (int) Math.ceil(Math.max(a.x, b.x)) - l, (int) Math.ceil(Math.max(a.y, b.y)) - t);
    }
}
