// Stand-in for the host: a typed character (code point) with modifier bits.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
    public CharacterEvent(int codepoint) { this(codepoint, 0); }

    public String codepointAsString() { return Character.toString(codepoint); }
}
