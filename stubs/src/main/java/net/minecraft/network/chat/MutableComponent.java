// Stand-in for the host: a component that can take siblings and a style.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;

public final class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;
    private FormattedCharSequence visualOrderText;
    private Language decomposedWith;

    private MutableComponent(ComponentContents contents) { this.contents = contents; }

    public static MutableComponent create(ComponentContents contents) { return new MutableComponent(contents); }

    @Override public ComponentContents getContents() { return contents; }
    @Override public List<Component> getSiblings() { return siblings; }
    @Override public Style getStyle() { return style; }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** Ordered for display by the current language, once per language, as the game caches it. */
    @Override
    public FormattedCharSequence getVisualOrderText() {
        Language language = Language.getInstance();
        if (decomposedWith != language) {
            visualOrderText = language.getVisualOrder(this);
            decomposedWith = language;
        }
        return visualOrderText;
    }

    /**
     * Gives the plain text; the game's toString describes the contents, style and siblings
     * instead.
     */
    @Override public String toString() { return getString(); }
}
