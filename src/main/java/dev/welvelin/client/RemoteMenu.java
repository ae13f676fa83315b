/*
 * Mirrors another player's open menu on the client from JSON messages. accept dispatches by op:
 * "open" resets everything for a new session, "ui_" ops go to the GuiScene, and "drag" stores a
 * temporary preview of slot counts. All other ops update MirrorState, after which only the slots
 * whose JSON changed are decoded again. The remote cursor glides to each new position over 40 ms,
 * and the menu fades in over 180 ms from when it first becomes ready.
 */
package dev.welvelin.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import dev.welvelin.StackJson;
import dev.welvelin.protocol.GuiScene;
import dev.welvelin.protocol.MirrorState;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;

public final class RemoteMenu {
	public final UUID owner;
	public final MirrorState state = new MirrorState();
	public GuiScene scene;
	public boolean renderUnsupported;
	public ItemStack[] items = new ItemStack[0];
	private JsonElement[] decoded = new JsonElement[0];
	public ItemStack carried = ItemStack.EMPTY;
	private JsonElement decodedCarried = JsonNull.INSTANCE;
	private float startX = -16, startY = -16, targetX = -16, targetY = -16;
	private long cursorTime;
	private long readyTime;
	private final Map<Integer, ItemStack> dragItems = new HashMap<>();
	private ItemStack dragCarried;
	public RemoteMenu(UUID owner) { this.owner = owner; }

	public boolean isChatPreview() {
		if (scene == null || !scene.ready) return false;
		for (var command : scene.commands()) if (command.get(0).getAsString().equals("q")) return true;
		return false;
	}

	public void accept(JsonObject message, RegistryAccess registries) {
		long now = System.nanoTime();
		String op = message.get("op").getAsString();
		// Non-open messages from another session are dropped, so late traffic from an earlier menu
		// cannot touch the current one.
		if (!op.equals("open") && message.get("session").getAsLong() != state.session) return;
		if (op.equals("drag")) {
			// Every entry is checked before anything is stored, so a malformed preview throws and
			// leaves the previous preview intact. Each slot becomes a copy of the carried stack
			// with the given count.
			if (!state.ready || message.get("revision").getAsLong() != state.revision) return;
			Map<Integer, ItemStack> preview = new HashMap<>();
			JsonArray slots = message.getAsJsonArray("slots");
			if (slots.size() > items.length) throw new IllegalArgumentException("Drag preview size");
			for (var slotElement : slots) {
				JsonArray slot = slotElement.getAsJsonArray();
				if (slot.size() != 2) throw new IllegalArgumentException("Drag preview entry");
				int index = slot.get(0).getAsInt(), count = slot.get(1).getAsInt();
				if (index < 0 || index >= items.length || count < 0 || count > carried.getMaxStackSize() || preview.containsKey(index))
					throw new IllegalArgumentException("Drag preview count");
				preview.put(index, carried.copyWithCount(count));
			}
			int carriedCount = message.get("carriedCount").getAsInt();
			if (carriedCount < 0 || carriedCount > carried.getMaxStackSize()) throw new IllegalArgumentException("Drag cursor count");
			// An empty slot list clears the cursor override, so displayCarried falls back to
			// carried.
			dragItems.clear(); dragItems.putAll(preview); dragCarried = slots.isEmpty() ? null : carried.copyWithCount(carriedCount);
			return;
		}
		if (op.startsWith("ui_")) {
			if (scene != null && scene.accept(message)) {
				state.guiWidth = scene.width();
				state.guiHeight = scene.height();
				state.ready = true;
				if (readyTime == 0L) readyTime = now;
				carried = StackJson.decode(scene.carried(), registries);
			}
			return;
		}
		// The start point is captured at the currently drawn position before the new target is
		// read, so the cursor continues from there instead of jumping.
		if (op.equals("cursor")) { startX = mouseX(now); startY = mouseY(now); }
		boolean accepted = state.accept(message);
		if (op.equals("open")) {
			readyTime = 0L;
			dragItems.clear(); dragCarried = null;
			scene = state.kind.equals("gui") ? new GuiScene(state.session, message.has("uiRevision") ? message.get("uiRevision").getAsLong() : 0L) : null;
			items = new ItemStack[state.slotCount];
			Arrays.fill(items, ItemStack.EMPTY);
			decoded = new JsonElement[state.slotCount]; decodedCarried = JsonNull.INSTANCE;
			carried = ItemStack.EMPTY; startX = startY = targetX = targetY = -16; cursorTime = 0L;
		}
		if (op.equals("cursor")) {
			targetX = state.mouseX; targetY = state.mouseY;
			// The first cursor message after open places the cursor straight at the target rather
			// than gliding in from -16.
			if (cursorTime == 0L) { startX = targetX; startY = targetY; }
			cursorTime = now;
		}
		if (!accepted) return;
		if (readyTime == 0L) readyTime = now;
		// Any accepted state update ends the drag preview.
		dragItems.clear(); dragCarried = null;
		for (int slot = 0; slot < items.length; slot++) {
			JsonElement encoded = state.slot(slot);
			// Unchanged JSON keeps the existing ItemStack, so only changed slots are decoded.
			if (!Objects.equals(encoded, decoded[slot])) {
				items[slot] = StackJson.decode(encoded, registries);
				decoded[slot] = encoded;
			}
		}
		if (!Objects.equals(decodedCarried, state.carried())) {
			carried = StackJson.decode(state.carried(), registries); decodedCarried = state.carried();
		}
	}
	public ItemStack displayItem(int slot) { return dragItems.getOrDefault(slot, items[slot]); }
	public ItemStack displayCarried() { return dragCarried == null ? carried : dragCarried; }

	/**
	 * Linear glide: from 0 toward 100, 20 ms after cursorTime the fraction is 0.5, so the result
	 * is 50.
	 */
	public float mouseX(long now) { return startX + (targetX - startX) * fraction(now); }
	public float mouseY(long now) { return startY + (targetY - startY) * fraction(now); }

	public double openingOpacity(long now) {
		if (readyTime == 0L) return 0;
		double x = Math.clamp((now - readyTime) / 180_000_000.0, 0, 1);
		// Smoothstep over 180 ms: at 90 ms x is 0.5, giving 0.25 × 2 = 0.5.
		return x * x * (3 - 2 * x);
	}

	private float fraction(long now) {
		return Math.clamp((now - cursorTime) / 40_000_000f, 0, 1);
	}
}
