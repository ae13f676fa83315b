/*
 * Draws the draft text that nearby visible players have pending, as a ghost overlay above the chat
 * input, and reports how far chat history must shift to clear it. Both draw and historyOffset
 * rebuild the same Layout through layout(), which gathers lines from each ready menu scene, sizes
 * them with the font and fits as many as room allows above the input box. Nothing is cached
 * between calls.
 */
package dev.welvelin.client;

import dev.welvelin.mixin.ChatAccessor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Client-side ghost chat overlay. It never alters the chat GUI state. */
public final class ChatPreview {
    public static void draw(final GuiGraphicsExtractor g, final ChatScreen screen) {
        // The same Layout is rebuilt here and in historyOffset, so both see the same lines, top
        // and step for one frame.
        final var layout = layout(screen);
        final var mc = Minecraft.getInstance();
        int y = layout.baseline();
        for (final var line : layout.lines()) {
            g.text(mc.font, line, 4, y, 0xffffffff, true);
            y += layout.step();
        }
    }

    /** How far chat history must scroll upward so it cannot collide with visible ghost text. */
    public static int historyOffset(final ChatScreen screen) {
        final var layout = layout(screen);
        if (layout.lines().isEmpty()) return 0;
        // Example: height 240 and chat scale 1.0 give 240 - 40 + 9 = 209; with a layout top of
        // 163, history moves up 209 + 4 - 163 = 50 pixels.
        final int historyBottom = screen.height - 40
                + (int) Math.ceil(9.0 * Minecraft.getInstance().options.chatScale().get());
        return Math.max(0, historyBottom + 4 - layout.top());
    }

    private static Layout layout(final ChatScreen screen) {
        final var mc = Minecraft.getInstance();
        // The empty layouts use step 1 and no lines, so draw paints nothing and historyOffset
        // returns 0.
        if (!Settings.receiving() || mc.player == null || mc.level == null) return new Layout(List.of(), 0, 0, 1);
        final var input = ((ChatAccessor) screen).wigoInput();
        if (input == null) return new Layout(List.of(), 0, 0, 1);
        final int width = Math.max(1, Math.min(screen.width - 8,
                ChatComponent.getWidth(mc.options.chatWidth().get())));
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (final var menu : WigoClient.menus.values()) {
            if (menu.scene == null || !menu.scene.ready) continue;
            final var actor = mc.level.getPlayerByUUID(menu.owner);
            // Owners out of range (squared distance against the squared menu distance) or whose
            // panel has no camera opacity are skipped.
            if (actor == null || actor.distanceToSqr(mc.player) > menu.state.distance * menu.state.distance
                    || PanelRenderer.cameraOpacity(menu, actor, mc.gameRenderer.gameRenderState().levelRenderState.cameraRenderState) <= 0) continue;
            for (final var command : menu.scene.commands()) {
                // Only commands whose first element is "q" carry a draft, read from element 3.
                // Empty drafts add no line.
                if (!command.get(0).getAsString().equals("q")) continue;
                final var draft = command.get(3).getAsString();
                if (!draft.isEmpty()) lines.addAll(mc.font.split(Component.literal(menu.state.name + ": " + draft), width));
            }
        }
        // minY starts at 0 and maxY at the font line height, so the step is never smaller than
        // lineHeight + 2, even with no lines.
        int minY = 0;
        int maxY = mc.font.lineHeight;
        for (final var line : lines) {
            final var bounds = mc.font.prepareText(line, 0, 0, 0xffffffff, true, false, 0).bounds();
            if (bounds != null) {
                minY = Math.min(minY, bounds.top());
                maxY = Math.max(maxY, bounds.bottom());
            }
        }
        final int bottom = input.getY() - 4;
        final int step = maxY - minY + 2;
        // Example: input at y 200 gives bottom 196; with step 11, (196 - 12) / 11 = 16 lines fit.
        final int available = Math.max(0, (bottom - 12) / step);
        if (lines.size() > available) {
            lines = new ArrayList<>(lines.subList(lines.size() - available, lines.size()));
            // When lines are cut, the newest are kept and the topmost kept line becomes an
            // ellipsis, so one fewer draft line shows.
            if (!lines.isEmpty()) lines.set(0, Component.literal("…").getVisualOrderText());
        }
        final int top = bottom - lines.size() * step;
        // The baseline sits below top by -minY, so glyphs that reach above 0 still start at top.
        return new Layout(lines, top, top - minY, step);
    }

    private record Layout(List<FormattedCharSequence> lines, int top, int baseline, int step) {}
}
