/*
 * Sends the slots a player is spreading a carried stack across in a chest or inventory screen as a
 * drag message. tick keeps the last sent text so unchanged state is not sent again, and resets it
 * when the session changes or sharing conditions fail. message builds the packet from the screen's
 * quick-craft state.
 */
package dev.welvelin.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.welvelin.mixin.ContainerScreenAccessor;
import dev.welvelin.platform.Platform;
import dev.welvelin.protocol.MirrorState;
import dev.welvelin.protocol.NetworkBatch;
import dev.welvelin.protocol.Wire;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

/** Client-observed drag foci. It mutates no inventory state and never sends any simulated click packet. */
public final class DragPreview {
    private static String last;
    private static long lastSession = -1;

    public static void reset() { last = null; lastSession = -1; }

    public static void tick(final Screen screen, final String kind, final long session) {
        if (lastSession != session) {
            last = null;
            lastSession = session;
        }
        if (!Settings.sharing() || !GuiCapture.wanted() || !Platform.get().canSendGui() || !(screen instanceof AbstractContainerScreen<?> container)
                || !kind.equals("chest") && !kind.equals("inventory")) { last = null; return; }
        final var packet = message(container, session);
        // With no slots and nothing sent before, nothing goes out. After a non-empty message, one
        // empty message is still sent so receivers can clear the drag.
        if (packet.getAsJsonArray("slots").isEmpty() && last == null) return;
        final var text = packet.toString();
        if (text.equals(last)) return;
        NetworkBatch.send(new Wire.Gui(text));
        last = text;
    }

    public static JsonObject message(final AbstractContainerScreen<?> screen, final long session) {
        final var view = (ContainerScreenAccessor) screen;
        final var slots = new JsonArray();
        if (view.wigoQuickCrafting() && !screen.getMenu().getCarried().isEmpty()) {
            // Slot indices are sorted and capped at MirrorState.MAX_SLOTS, and they are sent only
            // while quick-crafting with a non-empty carried stack.
            view.wigoQuickCraftSlots().stream().mapToInt(slot -> slot.index).sorted().limit(MirrorState.MAX_SLOTS).forEach(slots::add);
        }
        final var packet = new JsonObject();
        packet.addProperty("op", "drag");
        packet.addProperty("session", session);
        packet.addProperty("window", screen.getMenu().containerId);
        packet.addProperty("type", view.wigoQuickCraftType());
        packet.add("slots", slots);
        return packet;
    }
}
