package dev.welvelin.config;

/**
 * Ids and keys are lookup identifiers and must stay distinct. Width and height give the drawn size
 * in pixels, and ARROW has no sprite.
 */
public enum CursorStyle {
    ARROW(0, "arrow", null, 10, 16),
    /** Vanilla hunger icon, drawn 9×9. */
    FOOD(1, "food", "hud/food_full.png", 9, 9),
    /** Vanilla air bubble. */
    AIR(2, "air", "hud/air_empty.png", 9, 9),
    SEARCH(3, "search", "icon/search.png", 12, 12),
    /** Vanilla withered heart from hardcore mode. */
    WITHERED(4, "withered", "hud/heart/withered_hardcore_full.png", 9, 9),
    /** Vanilla full heart. */
    HEART(5, "heart", "hud/heart/full.png", 9, 9),
    BUG(6, "bug", "pause_menu/bug.png", 13, 13);

    public final int id;
    public final int width;
    public final int height;
    public final String key;
    /** Vanilla sprite path, {@code null} = arrow. */
    public final String texture;

    CursorStyle(int id, String key, String texture, int width, int height) {
        this.id = id;
        this.key = key;
        this.texture = texture;
        this.width = width;
        this.height = height;
    }

    /** Translation key of the settings-button label. */
    public String label() {
        return "wigo.cursor." + key;
    }

    /**
     * An unknown id returns ARROW instead of failing.
     */
    public static CursorStyle fromId(int id) {
        for (CursorStyle style : values()) {
            if (style.id == id) {
                return style;
            }
        }

        return ARROW;
    }

    /** Stable-key lookup; unknown keys fall back to the default. */
    public static CursorStyle fromKey(String key) {
        for (CursorStyle style : values()) {
            // A null key never matches because equals(null) is false, so it also yields ARROW.
            if (style.key.equals(key)) {
                return style;
            }
        }

        return ARROW;
    }
}
