package dev.welvelin.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;

import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/** Converts text styles to and from JSON runs. */
public final class GuiTextStyles {
	/**
	 * Font descriptions that are not resources are reported as minecraft:default.
	 */
	private static String font(Style style) {
		return style.getFont() instanceof FontDescription.Resource resource
				? resource.id().toString() : "minecraft:default";
	}

	private static Style withFont(Style style, String font) {
		return style.withFont(new FontDescription.Resource(Identifier.parse(font)));
	}

	/**
	 * Consecutive code points with equal styles share a run. Visiting stops once the buffered text
	 * exceeds 2048 chars or 128 runs are stored, and the text buffered at that point is still
	 * appended as a final run; empty input yields an empty array.
	 */
	public static JsonArray runs(FormattedCharSequence value) {
		var runs = new JsonArray();
		var text = new StringBuilder();
		Style[] previous = {null};
		value.accept((index, style, point) -> {
			if (previous[0] != null && !style.equals(previous[0])) {
				append(runs, text, previous[0]);
				text.setLength(0);
			}
			previous[0] = style;
			text.appendCodePoint(point);
			return text.length() <= 2048 && runs.size() < 128;
		});
		if (previous[0] != null) append(runs, text, previous[0]);
		return runs;
	}

	private static void append(JsonArray runs, StringBuilder text, Style style) {
		String font = font(style);
		if (!font.startsWith("minecraft:")) font = "minecraft:default";
		// Bold plus underline gives 1 | 4 = 5.
		int flags = (style.isBold() ? 1 : 0) | (style.isItalic() ? 2 : 0)
				| (style.isUnderlined() ? 4 : 0) | (style.isStrikethrough() ? 8 : 0)
				| (style.isObfuscated() ? 16 : 0);
		runs.add(GuiCapture.array(text.toString(), font,
				style.getColor() == null ? null : style.getColor().getValue(), flags));
	}

	/**
	 * Runs are attached only when some run has a non-default font, a colour or flags, so plain
	 * text leaves the command short and text() falls back to slot 3.
	 */
	public static void add(JsonArray command, FormattedCharSequence value) {
		var runs = runs(value);
		boolean styled = false;
		for (var element : runs) {
			var run = element.getAsJsonArray();
			if (!run.get(1).getAsString().equals("minecraft:default")
					|| !run.get(2).isJsonNull() || run.get(3).getAsInt() != 0) styled = true;
		}
		if (styled) command.add(runs);
	}

	/**
	 * Rewrites the colour in slot 6 and each run colour in slot 9, leaving runs without a colour
	 * untouched.
	 */
	public static void wigoContrast(JsonArray command, boolean control) {
		command.set(6, new JsonPrimitive(wigoColor(command.get(6).getAsInt(), control)));
		if (command.size() <= 9 || command.get(9).isJsonNull()) return;
		for (var value : command.get(9).getAsJsonArray()) {
			var run = value.getAsJsonArray();
			if (!run.get(2).isJsonNull())
				run.set(2, new JsonPrimitive(wigoColor(run.get(2).getAsInt(), control)));
		}
	}

	/**
	 * Only three exact RGB values change, and the alpha byte is kept: 0xFF404040 with control
	 * false becomes 0xFF202020.
	 */
	private static int wigoColor(int color, boolean control) {
		int rgb = color & 0xffffff;
		int adjusted = control && rgb == 0xA0A0A0 ? 0xE0E0E0
				: !control && rgb == 0x404040 ? 0x202020
				: !control && rgb == 0x555555 ? 0x303030 : rgb;
		return color & 0xff000000 | adjusted;
	}

	/**
	 * The index passed to the sink counts UTF-16 chars across all runs, and iteration stops as
	 * soon as the sink returns false.
	 */
	public static FormattedCharSequence text(JsonArray command) {
		if (command.size() < 10 || command.get(9).isJsonNull())
			return FormattedCharSequence.forward(command.get(3).getAsString(), Style.EMPTY);
		var runs = new ArrayList<Run>();
		for (var value : command.get(9).getAsJsonArray()) {
			var run = value.getAsJsonArray();
			int flags = run.get(3).getAsInt();
			var style = withFont(Style.EMPTY, run.get(1).getAsString())
					.withBold((flags & 1) != 0).withItalic((flags & 2) != 0)
					.withUnderlined((flags & 4) != 0).withStrikethrough((flags & 8) != 0)
					.withObfuscated((flags & 16) != 0);
			if (!run.get(2).isJsonNull()) style = style.withColor(run.get(2).getAsInt());
			runs.add(new Run(run.get(0).getAsString(), style));
		}
		return sink -> {
			int index = 0;
			for (var run : runs) {
				for (int offset = 0; offset < run.text.length();) {
					int point = run.text.codePointAt(offset);
					if (!sink.accept(index, run.style, point)) return false;
					offset += Character.charCount(point);
					index += Character.charCount(point);
				}
			}
			return true;
		};
	}
	private record Run(String text, Style style) {}
}
