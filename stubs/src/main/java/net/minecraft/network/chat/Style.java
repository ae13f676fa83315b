// Stand-in for the host: a text style; unset parts (null) come from the enclosing text.
package net.minecraft.network.chat;

/**
 * The game's Style also carries a click event, a hover event, insertion text and a shadow color,
 * which this one lacks, so applyTo never merges them.
 */
public record Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
        Boolean obfuscated, FontDescription font) {
    public static final Style EMPTY = new Style(null, null, null, null, null, null, null);

    public TextColor getColor() { return color; }
    public boolean isBold() { return bold == Boolean.TRUE; }
    public boolean isItalic() { return italic == Boolean.TRUE; }
    public boolean isUnderlined() { return underlined == Boolean.TRUE; }
    public boolean isStrikethrough() { return strikethrough == Boolean.TRUE; }
    public boolean isObfuscated() { return obfuscated == Boolean.TRUE; }
    public FontDescription getFont() { return font == null ? FontDescription.DEFAULT : font; }

    public Style withColor(TextColor value) { return new Style(value, bold, italic, underlined, strikethrough, obfuscated, font); }
    public Style withColor(int rgb) { return withColor(new TextColor(rgb & 0xffffff)); }
    public Style withBold(Boolean value) { return new Style(color, value, italic, underlined, strikethrough, obfuscated, font); }
    public Style withItalic(Boolean value) { return new Style(color, bold, value, underlined, strikethrough, obfuscated, font); }
    public Style withUnderlined(Boolean value) { return new Style(color, bold, italic, value, strikethrough, obfuscated, font); }
    public Style withStrikethrough(Boolean value) { return new Style(color, bold, italic, underlined, value, obfuscated, font); }
    public Style withObfuscated(Boolean value) { return new Style(color, bold, italic, underlined, strikethrough, value, font); }
    public Style withFont(FontDescription value) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, value); }

    /** This style with its unset parts taken from {@code parent}. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated, font != null ? font : parent.font);
    }
}
