// Stand-in for the host: a key press (GLFW key code, scancode, modifier bits).
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
    public KeyEvent(int key) { this(key, 0, 0); }

    public boolean isEscape() { return key == 256; }
    public boolean isConfirmation() { return key == 257 || key == 32 || key == 335; }
    public boolean isSelection() { return key == 257 || key == 32 || key == 335; }
    public boolean isLeft() { return key == 263; }
    public boolean isRight() { return key == 262; }
    public boolean isUp() { return key == 265; }
    public boolean isDown() { return key == 264; }
}
