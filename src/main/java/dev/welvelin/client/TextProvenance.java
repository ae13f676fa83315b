/*
 * Remembers which translatable source produced each rendered text sequence, so the sequence can
 * later be sent as a translation reference instead of plain text. Recording happens only while
 * connected, with sharing and rich text both on. The map is weak on the sequence, so an entry
 * disappears once its sequence is no longer reachable, and it is synchronized for callers on
 * different threads. A JsonNull value marks plain literal text. The two lookups either return a
 * copy of a reference or report that marker.
 */
package dev.welvelin.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import dev.welvelin.protocol.ProtocolText;
import dev.welvelin.protocol.WireDictionary;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public final class TextProvenance {
	private static final Map<FormattedCharSequence, JsonElement> sources = Collections.synchronizedMap(new WeakHashMap<>());

	private TextProvenance() {
	}

	public static void remember(FormattedText source, FormattedCharSequence sequence) {
		Minecraft mc = Minecraft.getInstance();
		if (mc == null || mc.getConnection() == null || !Settings.sharing() || !WigoClient.richText())
			return;
		if (source instanceof Component component) {
			JsonElement reference = reference(component, true, 0);
			// A component with no siblings whose contents are not translatable is stored as the
			// literal marker. Translatable text that could not be encoded gets no entry at all.
			if (reference == null && component.getSiblings().isEmpty() && !(component.getContents() instanceof TranslatableContents))
				reference = JsonNull.INSTANCE;
			if (reference != null) {
				// Reaching 4096 entries clears the whole map instead of evicting single entries.
				if (sources.size() >= 4096)
					sources.clear();
				sources.put(sequence, reference);
			}
		}
	}

	public static void clear() {
		sources.clear();
	}

	public static JsonElement reference(FormattedCharSequence sequence) {
		JsonElement reference = sources.get(sequence);
		// A deep copy is returned so callers cannot change the stored reference.
		return reference == null || reference.isJsonNull() ? null : reference.deepCopy();
	}

	public static boolean literal(FormattedCharSequence sequence) {
		JsonElement reference = sources.get(sequence);
		return reference != null && reference.isJsonNull();
	}

	private static JsonElement reference(Component component, boolean root, int depth) {
		// Only a lone translatable component is encoded, nested at most 8 levels below the root.
		if (depth > 8 || !component.getSiblings().isEmpty()
				|| !(component.getContents() instanceof TranslatableContents translate))
			return null;
		int key = WireDictionary.key(translate.getKey());
		int language = WireDictionary.language(Minecraft.getInstance().getLanguageManager().getSelected());
		// A negative result means WireDictionary does not know the key or the selected language.
		// More than 16 arguments are also rejected.
		if (key < 0 || language < 0 || translate.getArgs().length > 16)
			return null;

		JsonArray arguments = new JsonArray();
		for (Object argument : translate.getArgs()) {
			if (argument instanceof Component argumentComponent) {
				JsonElement nested = reference(argumentComponent, false, depth + 1);
				// An argument that cannot be encoded is sent as its plain string.
				arguments.add(nested == null ? new JsonPrimitive(argumentComponent.getString()) : nested);
			} else
				arguments.add(String.valueOf(argument));
		}
		try {
			// The root flag marks the outermost reference. If ProtocolText rejects the input with
			// IllegalArgumentException, the text gets no reference.
			return ProtocolText.reference(key, language, arguments, root);
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}
}
