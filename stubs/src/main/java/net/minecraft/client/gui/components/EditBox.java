// Stand-in for the host: a one-line text field with a cursor, typing, deleting and a change responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;

public class EditBox extends AbstractWidget {
    private static final Identifier SPRITE = Identifier.withDefaultNamespace("widget/text_field");
    private static final Identifier SPRITE_HIGHLIGHTED = Identifier.withDefaultNamespace("widget/text_field_highlighted");
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean isEditable = true;
    private boolean textShadow = true;
    private int displayPos;
    private int cursorPos;
    private int textX;
    private int textY;
    private int textColor = 0xFFE0E0E0;
    private int textColorUneditable = 0xFF707070;
    private long focusedTime = Util.getMillis();
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setHint(Component hint) { this.hint = hint; }
    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isVisible() { return visible; }
    public String getValue() { return value; }
    public int getInnerWidth() { return bordered ? width - 8 : width; }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) changeValue(value.substring(0, maxLength), maxLength);
    }

    public void setValue(String text) { changeValue(text.length() > maxLength ? text.substring(0, maxLength) : text, Integer.MAX_VALUE); }

    private void insertText(String text) {
        StringBuilder clean = new StringBuilder();
        text.codePoints().filter(c -> c >= ' ' && c != 127 && c != '§').forEach(clean::appendCodePoint);
        String insert = clean.substring(0, Math.min(clean.length(), maxLength - value.length()));
        if (!insert.isEmpty() || text.isEmpty())
            changeValue(value.substring(0, cursorPos) + insert + value.substring(cursorPos), cursorPos + insert.length());
    }

    private void deleteChars(int count) {
        int from = Math.clamp(cursorPos + Math.min(count, 0), 0, value.length()), to = Math.clamp(cursorPos + Math.max(count, 0), 0, value.length());
        if (from != to) changeValue(value.substring(0, from) + value.substring(to), from);
    }

    private void setCursorPosition(int position) {
        cursorPos = Math.clamp(position, 0, value.length());
        int chars = Math.max(1, getInnerWidth() / Font.CHAR_WIDTH);
        displayPos = Math.clamp(displayPos, Math.max(0, cursorPos - chars), cursorPos);
    }

    private void changeValue(String text, int cursor) {
        boolean changed = !text.equals(value);
        value = text;
        displayPos = Math.min(displayPos, value.length());
        setCursorPosition(cursor);
        if (changed && responder != null) responder.accept(value);
    }

    private boolean canConsumeInput() { return isVisible() && isFocused() && isEditable; }

    @Override
    public void setFocused(boolean focused) {
        if (focused && !isFocused()) focusedTime = Util.getMillis();
        super.setFocused(focused);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput()) return false;
        insertText(event.codepointAsString());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) return false;
        // Only six keys are handled here; the game's field also supports Shift selection, Control
        // word jumps, select-all and clipboard shortcuts.
        switch (event.key()) {
            case 259 -> deleteChars(-1);
            case 261 -> deleteChars(1);
            case 263 -> setCursorPosition(cursorPos - 1);
            case 262 -> setCursorPosition(cursorPos + 1);
            case 268 -> setCursorPosition(0);
            case 269 -> setCursorPosition(value.length());
            default -> { return false; }
        }
        return true;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // The cursor is placed by a fixed character width here, while the game measures the
        // visible text with the font to find the clicked position.
        setCursorPosition(displayPos + (int) Math.round((event.x() - textX) / Font.CHAR_WIDTH));
    }

    /**
     * The offset is ignored and every piece of text gets an empty style in this stub, whereas the
     * game's field passes it through its configured text formatters.
     */
    private FormattedCharSequence applyFormat(String text, int offset) { return FormattedCharSequence.forward(text, Style.EMPTY); }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (bordered)
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, isFocused() ? SPRITE_HIGHLIGHTED : SPRITE, getX(), getY(), getWidth(), getHeight());
        textX = bordered ? getX() + 4 : getX();
        textY = bordered ? getY() + (getHeight() - 8) / 2 : getY();
        int color = isEditable ? textColor : textColorUneditable;
        String visible = font.plainSubstrByWidth(value.substring(displayPos), getInnerWidth());
        int cursor = cursorPos - displayPos;
        boolean inside = cursor >= 0 && cursor <= visible.length();
        int caretX = textX;
        if (!visible.isEmpty()) {
            String head = inside ? visible.substring(0, cursor) : visible;
            if (!head.isEmpty()) graphics.text(font, applyFormat(head, displayPos), textX, textY, color, textShadow);
            caretX = textX + font.width(head) + 1;
            if (inside && cursor < visible.length())
                graphics.text(font, applyFormat(visible.substring(cursor), cursorPos), caretX, textY, color, textShadow);
        }
        if (hint != null && visible.isEmpty() && !isFocused()) graphics.text(font, hint, caretX, textY, color, textShadow);
        if (inside && isFocused() && TextCursorUtils.isCursorVisible(Util.getMillis() - focusedTime)) {
            if (cursorPos < value.length() || value.length() >= maxLength)
                TextCursorUtils.extractInsertCursor(graphics, caretX - 1, textY, color, 10);
            else
                TextCursorUtils.extractAppendCursor(graphics, font, caretX, textY, color, textShadow);
        }
    }
}
