// Stand-in for the host: the chat overlay; only its width rule is used.
package net.minecraft.client.gui.components;

public class ChatComponent {
    public static int getWidth(double chatWidth) { return (int) Math.floor(chatWidth * 280.0 + 40.0); }
}
