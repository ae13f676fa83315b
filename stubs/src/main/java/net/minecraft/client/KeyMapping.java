// Stand-in for the host: a named key binding (GLFW key code) in a category, counting its presses.
package net.minecraft.client;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private final int key;
    private final Category category;
    private int clickCount;

    /**
     * Unlike the game's, this constructor records the mapping in no shared table.
     */
    public KeyMapping(String name, int key, Category category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    public Category getCategory() { return category; }

    public boolean matches(KeyEvent event) { return event.key() == key; }

    /** One press of the bound key. */
    public void click() { clickCount++; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** A group of key mappings in the controls screen, named "key.category.<namespace>.<path>". */
    public record Category(Identifier id) {
        public static Category register(Identifier id) { return new Category(id); }
    }
}
