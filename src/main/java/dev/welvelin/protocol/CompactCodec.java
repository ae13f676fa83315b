/*
 * Encodes a Gson JSON tree into a compact tagged binary form and decodes it back. Writer walks the
 * tree and writes each node as a one-byte tag plus payload: dictionary IDs, zigzag varints, packed
 * floats, UUIDs, translatable-text references, packet templates, or a reference to or patch of a
 * value already held in a Cache. Writer and Reader each update their own Cache at every DEFINE in
 * the same order. The decoder's cache therefore stays in step only if it sees every encoded
 * message, in order, from an encoder whose cache started from the same state. Reader enforces
 * depth, node, collection, string and expanded-length limits and throws DecoderException on
 * malformed input.
 */
package dev.welvelin.protocol;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public final class CompactCodec {
	/**
	 * One-byte type tags that precede every encoded value; Writer and Reader must agree on each
	 * number.
	 */
	private static final int NIL = 0, FALSE = 1, TRUE = 2, INTEGER = 3, DECIMAL = 4, FLOAT = 5, DOUBLE = 6,
			STRING = 7, STATIC = 8, UUID_VALUE = 9, ARRAY = 10, OBJECT = 11;
	private static final int REFERENCE = 12, DEFINE = 13, ARRAY_PATCH = 14, OBJECT_PATCH = 15, INTEGER_STRING = 16;
	private static final int WHOLE_FLOAT = 17, QUARTER_FLOAT = 18, TEXT = 19, TEXT_LANGUAGE = 20, STRING_PATCH = 21;
	private static final int SHORT_TEXT = 22, SHORT_TEXT_LANGUAGE = 23, WIDE_TEXT = 24, WIDE_TEXT_LANGUAGE = 25;
	private static final int UTF16_STRING = 26, UTF16_PATCH = 27, DRAW_TEMPLATE = 28, OBJECT_TEMPLATE = 29;
	/**
	 * SLOTS bounds definition IDs. MAX_ENTRY caps the JSON text of one cached value, and
	 * MAX_CACHED_CHARS caps the total across all slots, which put keeps by evicting slots in
	 * round-robin order.
	 */
	private static final int SLOTS = 512, MAX_ENTRY = 4096, MAX_CACHED_CHARS = 262144;
	/**
	 * Both directions enforce these limits: recursion deeper than 32 levels or more than 32768
	 * nodes in one message fails.
	 */
	private static final int MAX_DEPTH = 32, MAX_NODES = 32768;

	/**
	 * Holds a deep copy of the cached value, its JSON text (the key in exact and the amount
	 * counted in chars), and its shape key used to find patch bases.
	 */
	private record Entry(JsonElement value, String json, String shape) {}

	/**
	 * Definition table shared by one encoder or one decoder across messages; both sides must apply
	 * identical sequences of put calls for IDs to mean the same value.
	 */
	public static final class Cache {
		private Entry[] entries = new Entry[SLOTS];
		/**
		 * When two slots hold the same text, the later put wins the mapping, and remove only drops
		 * it if it still points at the removed slot.
		 */
		private final Map<String, Integer> exact = new HashMap<>();
		/**
		 * Slots grouped by shape, newest first because put uses addFirst, so base examines the
		 * most recently defined candidates.
		 */
		private final Map<String, Deque<Integer>> shapes = new HashMap<>();
		/**
		 * next is the plain round-robin ID cursor, eviction the slot evicted next, and chars the
		 * total JSON length stored. lastLanguage is the text language last sent or read, and
		 * nextStructure/nextText are the split cursors used with templates.
		 */
		private int next, eviction, chars, lastLanguage = -1, nextStructure, nextText = 256;
		/**
		 * Fingerprints of large values seen recently, in insertion order, capped at 128.
		 */
		private final LinkedHashSet<Long> recentLarge = new LinkedHashSet<>();
		public long references, patches, definitions;

		/**
		 * Returns an independent snapshot; assign can later restore a cache to it, since
		 * collections are rebuilt rather than shared.
		 */
		public Cache fork() { var copy = new Cache(); copy.assign(this); return copy; }

		/**
		 * Copies every cursor, map and counter. The entry array is cloned, and Entry objects are
		 * shared, which works because their values are deep copies made in put.
		 */
		public void assign(Cache other) {
			entries = other.entries.clone(); exact.clear(); exact.putAll(other.exact);
			shapes.clear(); other.shapes.forEach((key, ids) -> shapes.put(key, new ArrayDeque<>(ids)));
			next = other.next; eviction = other.eviction; chars = other.chars;
			lastLanguage = other.lastLanguage; nextStructure = other.nextStructure;
			nextText = other.nextText; recentLarge.clear(); recentLarge.addAll(other.recentLarge);
			references = other.references; patches = other.patches;
			definitions = other.definitions;
		}

		/**
		 * Resets slots, maps and cursors, but leaves the references, patches and definitions
		 * counters untouched.
		 */
		public void clear() {
			entries = new Entry[SLOTS]; exact.clear(); shapes.clear(); recentLarge.clear();
			nextStructure = next = chars = eviction = 0; nextText = 256; lastLanguage = -1;
		}

		public int storedChars() { return chars; }

		/**
		 * Plain mode: IDs cycle 0..511, so a new definition overwrites the slot used 512
		 * definitions earlier.
		 */
		private int reserve() { int id = next; next = (next + 1) % SLOTS; return id; }

		/**
		 * With templates, text IDs wrap within 256..511: for nextText 511 the next value is 256 +
		 * (511 - 255) % 256 = 256.
		 */
		private int reserve(JsonElement value, boolean templates) {
			if (!templates) return reserve();
			// Text definitions cycle through IDs 256..511, structural ones through 0..255.
			if (isString(value)) { int id = nextText; nextText = 256 + (nextText - 255) % 256; return id; }
			int id = nextStructure; nextStructure = (nextStructure + 1) % 256; return id;
		}

		/**
		 * Returns true only on the second and later sightings of a fingerprint, so a large value
		 * is sent inline the first time and defined only once it repeats.
		 */
		private boolean admitLarge(String json) {
			// Fingerprint combines hash code and length; distinct texts with equal hash and length
			// count as the same.
			long fingerprint = ((long) json.hashCode() << 32) ^ json.length();
			if (recentLarge.contains(fingerprint)) return true;
			// At capacity the oldest inserted fingerprint is dropped; a fingerprint found again is
			// not moved to the end.
			if (recentLarge.size() == 128) recentLarge.remove(recentLarge.iterator().next());
			recentLarge.add(fingerprint); return false;
		}

		/**
		 * Rejects IDs outside the table or pointing at empty slots, which covers references into
		 * evicted or never-defined slots.
		 */
		private Entry get(int id) {
			if (id < 0 || id >= SLOTS || entries[id] == null) throw new DecoderException("Unknown WIGO definition");
			return entries[id];
		}

		/**
		 * Undoes every bookkeeping effect of put for one slot; a no-op for empty slots.
		 */
		private void remove(int id) {
			Entry old = entries[id]; if (old == null) return; entries[id] = null; chars -= old.json.length();
			exact.remove(old.json, id); var list = shapes.get(old.shape);
			if (list != null) { list.remove(Integer.valueOf(id)); if (list.isEmpty()) shapes.remove(old.shape); }
		}

		/**
		 * Replaces slot id with a deep copy of value. It throws on out-of-range IDs or text over
		 * MAX_ENTRY, so a decoder rejects oversize definitions.
		 */
		private void put(int id, JsonElement value) {
			if (id < 0 || id >= SLOTS) throw new DecoderException("WIGO definition index");
			String json = value.toString();
			if (json.length() > MAX_ENTRY) throw new DecoderException("WIGO definition length");
			remove(id);
			// Evicts round-robin from the eviction cursor until the new text fits. It always
			// terminates because one entry is at most 4096 chars and the budget is 262144.
			while (chars + json.length() > MAX_CACHED_CHARS) { remove(eviction); eviction = (eviction + 1) % SLOTS; }
			String shape = shape(value);
			// Stores a deep copy, so later changes to the caller's tree cannot alter what
			// REFERENCE returns.
			entries[id] = new Entry(value.deepCopy(), json, shape); chars += json.length(); exact.put(json, id);
			shapes.computeIfAbsent(shape, key -> new ArrayDeque<>()).addFirst(id); definitions++;
		}

		/**
		 * Picks the cached slot whose patch is estimated cheapest, or -1 if none beats writing the
		 * value directly. Example: base "Health: 95", new "Health: 100" share an 8-char prefix, so
		 * cost is 8 + 3 = 11 against a direct cost of 11 + 2 = 13, and the base wins.
		 */
		private int base(JsonElement value) {
			var candidates = shapes.get(shape(value)); if (candidates == null) return -1;
			boolean text = isString(value); int best = -1;
			// Direct-cost estimate: UTF-8 bytes plus 2 for text, JSON length minus 8 for
			// structures.
			int bestCost = text ? value.getAsString().getBytes(StandardCharsets.UTF_8).length + 2 : value.toString().length() - 8;
			int examined = 0;
			for (int candidateId : candidates) {
				// Only the eight newest candidates of this shape are examined.
				if (++examined > 8) break;
				Entry base = entries[candidateId]; if (base == null) continue;
				int cost;
				if (text && isString(base.value)) {
					var range = textChange(base.value.getAsString(), value.getAsString());
					// Text bases sharing fewer than four prefix plus suffix chars are skipped.
					if (range[0] + range[1] < 4) continue;
					cost = 8 + value.getAsString().substring(range[0], value.getAsString().length() - range[1])
							.getBytes(StandardCharsets.UTF_8).length;
				} else {
					var changes = changes(base.value, value); if (changes == null) continue;
					// Structural cost counts each replaced child's JSON length plus 2, on top of
					// the 8-unit header.
					cost = 8; for (var child : changes.values()) cost += child.toString().length() + 2;
				}
				if (cost < bestCost) { bestCost = cost; best = candidateId; }
			}
			return best;
		}
	}

	private CompactCodec() {}

	/**
	 * Values can only patch each other when shapes match. Strings share one shape, objects match
	 * on their ordered key list, arrays on size and the first element's JSON if it is primitive,
	 * and all else is "literal", which changes never accepts.
	 */
	private static String shape(JsonElement value) {
		if (isString(value)) return "string";
		if (value.isJsonObject()) return "o:" + String.join("\0", value.getAsJsonObject().keySet());
		if (value.isJsonArray()) {
			var array = value.getAsJsonArray();
			return "a:" + array.size() + ":" + (array.size() > 0 && array.get(0).isJsonPrimitive() ? array.get(0).toString() : "");
		}
		return "literal";
	}

	private static boolean isString(JsonElement value) {
		return value.isJsonPrimitive() && value.getAsJsonPrimitive().isString();
	}

	/**
	 * Returns the lengths of the common prefix and common suffix, which never overlap. Example:
	 * "abcXdef" to "abcYYdef" gives [3, 3], leaving "YY" as the middle.
	 */
	private static int[] textChange(String old, String next) {
		int prefix = 0, suffix = 0;
		while (prefix < old.length() && prefix < next.length() && old.charAt(prefix) == next.charAt(prefix)) prefix++;
		// Backs off one char so the prefix never ends between a high and low surrogate of old;
		// Reader rejects such splits.
		if (prefix > 0 && prefix < old.length() && Character.isLowSurrogate(old.charAt(prefix))) prefix--;
		// The suffix is bounded by what remains after the prefix in both strings, so prefix +
		// suffix never exceeds either length.
		while (suffix < old.length() - prefix && suffix < next.length() - prefix
				&& old.charAt(old.length() - suffix - 1) == next.charAt(next.length() - suffix - 1)) suffix++;
		// Same surrogate guard for the start of the suffix.
		if (suffix > 0 && suffix < old.length() && Character.isLowSurrogate(old.charAt(old.length() - suffix))) suffix--;
		return new int[] { prefix, suffix };
	}

	/**
	 * Maps each position whose JSON text differs to the new child, in ascending position order,
	 * which is the order Writer emits and Reader consumes them. Returns null for mismatched kinds,
	 * sizes or key orders, more than 32 members, or no differences.
	 */
	private static LinkedHashMap<Integer, JsonElement> changes(JsonElement old, JsonElement next) {
		var result = new LinkedHashMap<Integer, JsonElement>();
		if (old.isJsonArray() && next.isJsonArray()) {
			var a = old.getAsJsonArray(); var b = next.getAsJsonArray();
			if (a.size() != b.size() || a.size() > 32) return null;
			// Children are compared by JSON text, so 1 and 1.0 count as different.
			for (int i = 0; i < a.size(); i++) if (!a.get(i).toString().equals(b.get(i).toString())) result.put(i, b.get(i));
		} else if (old.isJsonObject() && next.isJsonObject()) {
			var a = old.getAsJsonObject(); var b = next.getAsJsonObject();
			if (a.size() > 32 || !new ArrayList<>(a.keySet()).equals(new ArrayList<>(b.keySet()))) return null;
			// Object positions are indices into the shared key order, so they fit the 64-bit patch
			// mask.
			int i = 0; for (var key : a.keySet()) { if (!a.get(key).toString().equals(b.get(key).toString())) result.put(i, b.get(key)); i++; }
		} else return null;
		return result.isEmpty() ? null : result;
	}

	public static byte[] encode(JsonElement json, Cache cache) { return encode(json, cache, false); }

	public static byte[] encode(JsonElement json, Cache cache, boolean shortText) { return encode(json, cache, shortText, false, false); }

	/**
	 * Encodes into a fresh Netty buffer, copies out the readable bytes and releases the buffer
	 * even if Writer throws. The cache is mutated during the write.
	 */
	public static byte[] encode(JsonElement json, Cache cache, boolean shortText, boolean templates, boolean utf16) {
		var out = new FriendlyByteBuf(Unpooled.buffer());
		try { new Writer(out, cache, shortText, templates, utf16).value(json, 0, true); byte[] bytes = new byte[out.readableBytes()];
		out.readBytes(bytes); return bytes; } finally { out.release(); }
	}

	/**
	 * Reads exactly one value; leftover bytes are an error. maxChars bounds the JSON text length
	 * that the bytes may expand to.
	 */
	public static JsonElement decode(byte[] bytes, Cache cache, int maxChars) {
		var in = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
		try { var value = new Reader(in, cache, maxChars).value(0); if (in.isReadable()) throw new DecoderException("Trailing WIGO binary data"); return value; }
		finally { in.release(); }
	}

	/**
	 * Holds one encode pass; nodes counts every value visited so the node limit covers the whole
	 * message.
	 */
	private static final class Writer {
		final FriendlyByteBuf out; final Cache cache; final boolean shortText, templates, utf16; int nodes;
		Writer(FriendlyByteBuf out, Cache cache, boolean shortText, boolean templates, boolean utf16) {
			this.out = out; this.cache = cache; this.shortText = shortText; this.templates = templates; this.utf16 = utf16;
		}

		/**
		 * define says whether this node may use the cache. It is false when the same node is being
		 * written as the body of its own DEFINE, so it is not defined twice.
		 */
		void value(JsonElement value, int depth, boolean define) {
			if (depth > MAX_DEPTH || ++nodes > MAX_NODES) throw new IllegalArgumentException("WIGO tree limit");
			// Dictionary strings become a static ID before any caching, since that is already the
			// shortest form.
			if (isString(value)) { int id = WireDictionary.id(value.getAsString()); if (id >= 0) { out.writeByte(STATIC); out.writeVarInt(id); return; } }
			String json = value.toString();
			// Eligible values are long enough to gain from caching (JSON text with quotes of at
			// least 8 chars for strings, 16 otherwise) and small enough for a slot.
			boolean eligible = define && json.length() >= (isString(value) ? 8 : 16) && json.length() <= MAX_ENTRY;
			if (eligible) {
				Integer exactId = cache.exact.get(json);
				if (exactId != null) { out.writeByte(REFERENCE); out.writeVarInt(exactId); cache.references++; return; }
				// First sighting of a large structure with templates: it is written inline without
				// a definition. Its children may still be cached.
				if (templates && !isString(value) && json.length() > 384 && !cache.admitLarge(json)) { value(value, depth + 1, false); return; }
				// Short-text references never use a base. The base is chosen before the ID is
				// reserved, and before nested children can define anything, matching the order
				// Reader resolves it.
				int base = shortText && ProtocolText.isReference(value) ? -1 : cache.base(value); int id = cache.reserve(value, templates);
				// DEFINE id is followed by either a patch or the full value; either way both sides
				// store the result under id afterwards.
				out.writeByte(DEFINE); out.writeVarInt(id);
				if (base >= 0) {
					var old = cache.get(base);
					if (isString(value)) {
						var range = textChange(old.value.getAsString(), value.getAsString());
						String middle = value.getAsString().substring(range[0], value.getAsString().length() - range[1]);
						boolean wide = wide(middle);
						// A text patch carries the base ID, the kept prefix and suffix lengths,
						// and the replacement middle in UTF-16 or UTF-8.
						out.writeByte(wide ? UTF16_PATCH : STRING_PATCH); out.writeVarInt(base);
						out.writeVarInt(range[0]); out.writeVarInt(range[1]);
						if (wide) utf16(middle);
						else utf(middle);
						cache.patches++; cache.put(id, value); return;
					}
					var changes = changes(old.value, value); out.writeByte(value.isJsonArray() ? ARRAY_PATCH : OBJECT_PATCH);
					out.writeVarInt(base); long mask = 0; for (int index : changes.keySet()) mask |= 1L << index;
					out.writeVarLong(mask);
					// Changed children are written with define enabled, so they can themselves be
					// references or new definitions.
					for (var child : changes.values()) value(child, depth + 1, true);
					cache.patches++;
				} else value(value, depth + 1, false);
				// Stored after the body is written, so nested definitions land first, which is the
				// same order Reader's DEFINE applies.
				cache.put(id, value); return;
			}
			if (value.isJsonNull()) { out.writeByte(NIL); return; }
			// Text references are objects holding a "$text" array read as [key, language,
			// arguments, visual flag].
			if (ProtocolText.isReference(value)) {
				var text = value.getAsJsonObject().getAsJsonArray("$text");
				int language = text.get(1).getAsInt();
				if (shortText) {
					int key = text.get(0).getAsInt(); int alias = ShortTextDictionary.alias(key);
					boolean changed = cache.lastLanguage != language;
					// Language bytes are sent only when they differ from the cache's last
					// language. The key is sent as a one-byte alias when the dictionary has one,
					// otherwise as a 16-bit value.
					out.writeByte(alias >= 0 ? changed ? SHORT_TEXT_LANGUAGE : SHORT_TEXT : changed ? WIDE_TEXT_LANGUAGE : WIDE_TEXT);
					if (changed) { out.writeByte(language); cache.lastLanguage = language; }
					if (alias >= 0) out.writeByte(alias);
					else out.writeShort(key);
					var args = text.get(2).getAsJsonArray();
					// Flag bit 1 holds the visual flag and bit 2 marks non-empty arguments; the
					// argument count follows only when bit 2 is set.
					out.writeByte((text.get(3).getAsBoolean() ? 1 : 0) | (args.isEmpty() ? 0 : 2));
					if (!args.isEmpty()) { out.writeVarInt(args.size()); for (var arg : args) value(arg, depth + 1, true); }
					return;
				}
				boolean changed = cache.lastLanguage != language;
				// The long form sends a 16-bit language only on change, then key, flag and an
				// always-present argument count.
				out.writeByte(changed ? TEXT_LANGUAGE : TEXT); if (changed) { out.writeShort(language); cache.lastLanguage = language; }
				out.writeShort(text.get(0).getAsInt()); out.writeBoolean(text.get(3).getAsBoolean());
				var args = text.get(2).getAsJsonArray(); out.writeVarInt(args.size());
				for (var arg : args) value(arg, depth + 1, true); return;
			}
			if (value.isJsonArray()) {
				var array = value.getAsJsonArray();
				// A draw template lets fixed leading elements be rebuilt by Reader instead of
				// sent.
				int template = templates ? PacketTemplates.draw(array) : -1;
				if (template >= 0) { draw(array, template, depth); return; }
				out.writeByte(ARRAY); out.writeVarInt(array.size());
				for (var child : array) value(child, depth + 1, true); return;
			}
			if (value.isJsonObject()) {
				var object = value.getAsJsonObject();
				int template = templates ? PacketTemplates.object(object) : -1;
				if (template >= 0) {
					// An object template sends values in schema key order without keys; a fixed
					// "op" value is omitted and restored from the schema.
					out.writeByte(OBJECT_TEMPLATE); out.writeByte(template);
					var schema = PacketTemplates.OBJECTS.get(template);
					for (String key : schema.keys()) {
						if (key.equals("op") && schema.op() != null) continue;
						value(object.get(key), depth + 1, true);
					}
					return;
				}
				out.writeByte(OBJECT); out.writeVarInt(object.size());
				// Keys go through value() like any string, so long repeated keys can be dictionary
				// IDs, references or definitions.
				for (var field : object.entrySet()) { value(new JsonPrimitive(field.getKey()), depth + 1, true); value(field.getValue(), depth + 1, true); }
				return;
			}
			var primitive = value.getAsJsonPrimitive();
			if (primitive.isBoolean()) { out.writeByte(primitive.getAsBoolean() ? TRUE : FALSE); return; }
			if (primitive.isNumber()) { number(primitive.toString()); return; }
			String text = primitive.getAsString(); int id = WireDictionary.id(text);
			if (id >= 0) { out.writeByte(STATIC); out.writeVarInt(id); return; }
			// Canonical decimal strings of up to nine digits become varints. "42" is packed, but
			// "042" fails the round-trip check and stays a string.
			try { if (text.matches("[0-9]{1,9}")) { int number = Integer.parseInt(text); if (Integer.toString(number).equals(text)) { out.writeByte(INTEGER_STRING); out.writeVarInt(number); return; } } } catch (NumberFormatException ignored) {}
			// Only canonical UUID text is packed into 16 bytes; UUID.toString yields lowercase, so
			// other spellings stay strings.
			if (text.length() == 36) try { UUID uuid = UUID.fromString(text); if (uuid.toString().equals(text)) { out.writeByte(UUID_VALUE); out.writeLong(uuid.getMostSignificantBits()); out.writeLong(uuid.getLeastSignificantBits()); return; } } catch (IllegalArgumentException ignored) {}
			if (wide(text)) { out.writeByte(UTF16_STRING); utf16(text); }
			else { out.writeByte(STRING); utf(text); }
		}

		/**
		 * UTF-16 is used only with both templates and utf16 enabled, for text over four chars
		 * whose UTF-8 form exceeds twice the char count plus 2. Ten CJK chars take 30 UTF-8 bytes
		 * against a threshold of 22, so they go as 20 UTF-16 bytes.
		 */
		boolean wide(String text) {
			return templates && utf16 && text.length() > 4
					&& text.getBytes(StandardCharsets.UTF_8).length > text.length() * 2 + 2;
		}

		void utf16(String text) {
			byte[] bytes = text.getBytes(StandardCharsets.UTF_16LE); out.writeVarInt(bytes.length); out.writeBytes(bytes);
		}

		/**
		 * Element 0 is never written because Reader takes it from the template.
		 */
		void draw(JsonArray array, int id, int depth) {
			// Flag bits: 1 means element 1 is present, 2 means element 2 is present, 4 means a
			// styled literal (template 1 only), 8 means element 8 copies element 7 (template 0
			// only). The high nibble counts extra elements beyond the template length.
			int flags = (array.get(1).isJsonNull() ? 0 : 1) | (array.get(2).isJsonNull() ? 0 : 2)
					| (array.size() - PacketTemplates.LENGTHS[id]) << 4;
			if (id == 1 && PacketTemplates.styledLiteral(array)) flags |= 4;
			// Element 8 is dropped when its JSON equals element 7's; Reader copies 7 into 8.
			if (id == 0 && array.get(7).toString().equals(array.get(8).toString())) flags |= 8;
			out.writeByte(DRAW_TEMPLATE); out.writeByte(id); out.writeByte(flags);
			// Null elements 1 and 2 and flagged elements 3 and 8 are skipped; Reader fills them
			// back.
			for (int index = 1; index < array.size(); index++)
				if (index != 1 || (flags & 1) != 0) {
					if (index == 2 && (flags & 2) == 0) continue;
					if (index == 3 && (flags & 4) != 0) continue;
					if (index == 8 && (flags & 8) != 0) continue;
					value(array.get(index), depth + 1, true);
				}
		}

		/**
		 * Chooses the smallest form that reproduces the number's JSON text exactly, falling back
		 * to the text itself.
		 */
		void number(String text) {
			// Canonical integers use zigzag varlongs: -3 becomes (-6) ^ (-1) = 5, which Reader
			// turns back into -3.
			try { long integer = Long.parseLong(text); if (Long.toString(integer).equals(text)) { out.writeByte(INTEGER); out.writeVarLong((integer << 1) ^ (integer >> 63)); return; } } catch (NumberFormatException ignored) {}
			try { float number = Float.parseFloat(text);
			if (Float.isFinite(number) && Float.toString(number).equals(text)) {
				// "5.0" passes the round-trip check and is sent as WHOLE_FLOAT with zigzag 10;
				// Reader prints 5 as a float, giving "5.0" again.
				if (number == Math.rint(number) && Math.abs(number) < 10_000_000F && Float.toString((int) number).equals(text)) {
					out.writeByte(WHOLE_FLOAT); int n = (int) number; out.writeVarInt((n << 1) ^ (n >> 31)); return;
				}
				// Quarter steps fit a varint. "2.25" gives 9, and 9 / 4 prints as "2.25", so it is
				// sent as zigzag 18. "2.3" also truncates to 9 but prints differently, so it falls
				// to FLOAT.
				int quarter = (int) (number * 4F);
				if (Math.abs(number) < 10_000_000F && Float.toString(quarter / 4F).equals(text)) {
					out.writeByte(QUARTER_FLOAT); out.writeVarInt((quarter << 1) ^ (quarter >> 31)); return;
				}
				out.writeByte(FLOAT); out.writeFloat(number); return; }
			// Text neither a canonical float nor a canonical double is sent verbatim as DECIMAL.
			double precise = Double.parseDouble(text);
			if (Double.isFinite(precise) && Double.toString(precise).equals(text)) {
				out.writeByte(DOUBLE); out.writeDouble(precise); return; } } catch (NumberFormatException ignored) {}
			out.writeByte(DECIMAL); utf(text);
		}

		void utf(String text) { byte[] bytes = text.getBytes(StandardCharsets.UTF_8); out.writeVarInt(bytes.length); out.writeBytes(bytes); }
	}

	/**
	 * Holds one decode pass: remaining is the JSON text budget left and nodes counts values read.
	 */
	private static final class Reader {
		final FriendlyByteBuf in; final Cache cache; final int maxChars;
		int remaining, nodes;
		Reader(FriendlyByteBuf in, Cache cache, int maxChars) {
			this.in = in; this.cache = cache; this.maxChars = maxChars; remaining = maxChars;
		}
		/**
		 * Charges decoded JSON text against the budget and fails once it goes negative.
		 */
		void consume(int chars) { remaining -= chars; if (remaining < 0) throw new DecoderException("WIGO expanded text length"); }
		int size() { int count = in.readVarInt(); if (count < 0 || count > 4096) throw new DecoderException("WIGO collection size"); return count; }

		JsonElement value(int depth) {
			if (depth > MAX_DEPTH || ++nodes > MAX_NODES) throw new DecoderException("WIGO tree limit");
			int type = in.readUnsignedByte();
			// Charges the full cached text and returns a copy, so callers cannot mutate the cache.
			if (type == REFERENCE) { var entry = cache.get(in.readVarInt()); consume(entry.json.length()); cache.references++; return entry.value.deepCopy(); }
			// Reads the body first, including any nested definitions, then stores it, mirroring
			// Writer.
			if (type == DEFINE) { int id = in.readVarInt(); if (id < 0 || id >= SLOTS) throw new DecoderException("WIGO definition index"); var value = value(depth + 1); cache.put(id, value); return value; }
			if (type == STRING_PATCH || type == UTF16_PATCH) {
				String old = cache.get(in.readVarInt()).value.getAsString(); int prefix = in.readVarInt(), suffix = in.readVarInt();
				// Rejects lengths that overrun the base or split a surrogate pair, the same cuts
				// textChange avoids.
				if (prefix < 0 || suffix < 0 || prefix > old.length() || suffix > old.length() - prefix
						|| (prefix > 0 && prefix < old.length() && Character.isLowSurrogate(old.charAt(prefix)))
						|| (suffix > 0 && suffix < old.length() && Character.isLowSurrogate(old.charAt(old.length() - suffix)))) throw new DecoderException("WIGO text patch bounds");
				JsonElement value = new JsonPrimitive(old.substring(0, prefix) + (type == UTF16_PATCH ? utf16() : utf()) + old.substring(old.length() - suffix));
				consume(value.toString().length()); cache.patches++; return value;
			}
			if (type == DRAW_TEMPLATE) {
				int id = in.readUnsignedByte(), flags = in.readUnsignedByte();
				if (id >= PacketTemplates.DRAW.size() || (flags & ~63) != 0
						|| (id != 1 && (flags & 52) != 0) || (id != 0 && (flags & 8) != 0)
						|| (id == 1 && (flags >>> 4) > 2)) throw new DecoderException("WIGO drawing template");
				// Composite forms reset the budget for their children as a group, then restore it
				// and charge the finished value's whole text once.
				int count = PacketTemplates.LENGTHS[id] + (flags >>> 4), saved = remaining; remaining = maxChars;
				var value = new JsonArray(); value.add(PacketTemplates.DRAW.get(id));
				for (int index = 1; index < count; index++)
					if ((index == 1 && (flags & 1) == 0) || (index == 2 && (flags & 2) == 0)
							|| (index == 3 && (flags & 4) != 0)) value.add(JsonNull.INSTANCE);
					else if (index == 8 && (flags & 8) != 0) value.add(value.get(7).deepCopy());
					else value.add(value(depth + 1));
				if ((flags & 4) != 0) {
					// A styled literal rebuilds element 3 by joining the first string of each
					// four-element run in element 9, capped at 2048 chars.
					if (count < 10 || !value.get(9).isJsonArray()) throw new DecoderException("WIGO styled template");
					var text = new StringBuilder();
					for (var run : value.get(9).getAsJsonArray()) {
						if (!run.isJsonArray() || run.getAsJsonArray().size() != 4 || !isString(run.getAsJsonArray().get(0))) throw new DecoderException("WIGO styled template run");
						text.append(run.getAsJsonArray().get(0).getAsString());
						if (text.length() > 2048) throw new DecoderException("WIGO styled template size");
					}
					value.set(3, new JsonPrimitive(text.toString()));
				}
				remaining = saved; consume(value.toString().length()); return value;
			}
			if (type == OBJECT_TEMPLATE) {
				int id = in.readUnsignedByte();
				if (id >= PacketTemplates.OBJECTS.size()) throw new DecoderException("WIGO object template");
				var schema = PacketTemplates.OBJECTS.get(id); int saved = remaining; remaining = maxChars;
				var value = new JsonObject();
				for (String key : schema.keys())
					value.add(key, key.equals("op") && schema.op() != null ? new JsonPrimitive(schema.op()) : value(depth + 1));
				remaining = saved; consume(value.toString().length()); return value;
			}
			if (type == ARRAY_PATCH || type == OBJECT_PATCH) {
			var value = cache.get(in.readVarInt()).value.deepCopy(); long mask = in.readVarLong();
			int count = type == ARRAY_PATCH ? value.getAsJsonArray().size() : value.getAsJsonObject().size();
			// The mask must be non-zero and name only existing positions of the base, at most 32.
			if (count > 32 || mask == 0 || mask >>> count != 0) throw new DecoderException("WIGO field patch mask");
			// Object positions map back to keys through the base's key order.
			int saved = remaining; remaining = maxChars; var keys = type == OBJECT_PATCH ? new ArrayList<>(value.getAsJsonObject().keySet()) : List.<String>of();
			for (int index = 0; index < count; index++)
				if ((mask & (1L << index)) != 0) {
					var child = value(depth + 1);
					if (type == ARRAY_PATCH) value.getAsJsonArray().set(index, child);
					else value.getAsJsonObject().add(keys.get(index), child);
				}
			remaining = saved; consume(value.toString().length()); cache.patches++; return value;
		}
			// Brackets and commas are charged up front: three elements cost 2 + 2 = 4 chars for
			// "[,,]"; each element charges itself.
			if (type == ARRAY) { int count = size(); consume(2 + Math.max(0, count - 1)); var array = new JsonArray();
			for (int i = 0; i < count; i++) array.add(value(depth + 1)); return array; }
			// Objects also pay one colon per field; keys must decode to strings and may not
			// repeat.
			if (type == OBJECT) { int count = size(); consume(2 + Math.max(0, count - 1) + count); var object = new JsonObject();
			for (int i = 0; i < count; i++) { var key = value(depth + 1);
				if (!key.isJsonPrimitive() || !key.getAsJsonPrimitive().isString()) throw new DecoderException("WIGO object key");
				String name = key.getAsString(); if (object.has(name)) throw new DecoderException("Duplicate WIGO field"); object.add(name, value(depth + 1)); }
			return object; }
			if (type == TEXT || type == TEXT_LANGUAGE) {
				// The language persists in the cache and is only replaced by the LANGUAGE
				// variants.
				if (type == TEXT_LANGUAGE) cache.lastLanguage = in.readUnsignedShort();
				int key = in.readUnsignedShort(); boolean visual = in.readBoolean(); int count = size();
				if (count > 16) throw new DecoderException("WIGO translation arguments");
				int saved = remaining; remaining = maxChars; var args = new JsonArray(); for (int i = 0; i < count; i++) args.add(value(depth + 1));
				JsonElement value = ProtocolText.reference(key, cache.lastLanguage, args, visual); remaining = saved; consume(value.toString().length()); return value;
			}
			if (type == SHORT_TEXT || type == SHORT_TEXT_LANGUAGE || type == WIDE_TEXT || type == WIDE_TEXT_LANGUAGE) {
				if (type == SHORT_TEXT_LANGUAGE || type == WIDE_TEXT_LANGUAGE) cache.lastLanguage = in.readUnsignedByte();
				int key = type == SHORT_TEXT || type == SHORT_TEXT_LANGUAGE ? ShortTextDictionary.key(in.readUnsignedByte()) : in.readUnsignedShort();
				int flags = in.readUnsignedByte(); if ((flags & ~3) != 0) throw new DecoderException("WIGO text flags");
				// Only the low two flag bits are valid, and the argument bit with a zero count is
				// rejected, since Writer never writes that combination.
				int count = (flags & 2) == 0 ? 0 : size(); if (count > 16 || ((flags & 2) != 0 && count == 0)) throw new DecoderException("WIGO text arguments");
				int saved = remaining; remaining = maxChars; var args = new JsonArray(); for (int i = 0; i < count; i++) args.add(value(depth + 1));
				JsonElement value = ProtocolText.reference(key, cache.lastLanguage, args, (flags & 1) != 0); remaining = saved; consume(value.toString().length()); return value;
			}
			JsonElement value = switch (type) {
				case NIL -> JsonNull.INSTANCE;
				case FALSE -> new JsonPrimitive(false);
				case TRUE -> new JsonPrimitive(true);
				// Undoes zigzag: v = 5 gives 2 ^ -1 = -3.
				case INTEGER -> { long v = in.readVarLong(); yield JsonParser.parseString(Long.toString((v >>> 1) ^ -(v & 1))); }
				// DECIMAL text must match JSON number syntax and stay within 128 chars before it
				// is parsed.
				case DECIMAL -> { String text = utf(); if (text.length() > 128 || !text.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")) throw new DecoderException("WIGO number"); yield JsonParser.parseString(text); }
				case FLOAT -> { float number = in.readFloat(); if (!Float.isFinite(number)) throw new DecoderException("WIGO non-finite float"); yield JsonParser.parseString(Float.toString(number)); }
				case DOUBLE -> { double number = in.readDouble(); if (!Double.isFinite(number)) throw new DecoderException("WIGO non-finite double"); yield JsonParser.parseString(Double.toString(number)); }
				// The integer is printed as a float, so 5 comes back as "5.0", matching what
				// Writer checked.
				case WHOLE_FLOAT -> { int number = in.readVarInt(); yield JsonParser.parseString(Float.toString((number >>> 1) ^ -(number & 1))); }
				case QUARTER_FLOAT -> { int number = in.readVarInt(); yield JsonParser.parseString(Float.toString(((number >>> 1) ^ -(number & 1)) / 4F)); }
				case STRING -> new JsonPrimitive(utf());
				case UTF16_STRING -> new JsonPrimitive(utf16());
				case STATIC -> { int id = in.readVarInt(); if (id < 0 || id >= WireDictionary.VALUES.size()) throw new DecoderException("WIGO static ID"); yield new JsonPrimitive(WireDictionary.VALUES.get(id)); }
				case UUID_VALUE -> new JsonPrimitive(new UUID(in.readLong(), in.readLong()).toString());
				case INTEGER_STRING -> { int number = in.readVarInt(); if (number < 0) throw new DecoderException("WIGO numeric key"); yield new JsonPrimitive(Integer.toString(number)); }
				default -> throw new DecoderException("WIGO value type");
			};
			// Catches numbers such as huge DECIMAL exponents that are valid text but not finite as
			// doubles.
			if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber() && !Double.isFinite(value.getAsDouble())) throw new DecoderException("WIGO non-finite number");
			consume(value.toString().length()); return value;
		}

		/**
		 * Byte length is bounded by three bytes per allowed char and by the bytes actually
		 * present; decoding is strict, so malformed UTF-8 fails.
		 */
		String utf() { int length = in.readVarInt(); if (length < 0 || length > maxChars * 3 || length > in.readableBytes()) throw new DecoderException("WIGO string length");
			byte[] bytes = new byte[length]; in.readBytes(bytes);
			try { return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString(); }
			catch (CharacterCodingException exception) { throw new DecoderException("WIGO UTF-8", exception); } }

		/**
		 * UTF-16LE payloads must have an even length within two bytes per allowed char, and are
		 * decoded strictly.
		 */
		String utf16() { int length = in.readVarInt(); if (length < 0 || (length & 1) != 0 || length > maxChars * 2 || length > in.readableBytes()) throw new DecoderException("WIGO UTF-16 length");
			byte[] bytes = new byte[length]; in.readBytes(bytes);
			try { return StandardCharsets.UTF_16LE.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString(); }
			catch (CharacterCodingException exception) { throw new DecoderException("WIGO UTF-16", exception); } }
	}
}
