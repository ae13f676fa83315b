// Stand-in for the host: contents translated by key through the current language, with %s arguments.
package net.minecraft.network.chat.contents;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public final class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() { return key; }
    public Object[] getArgs() { return args; }

    @Override
    public boolean visit(FormattedText.StyledSink sink, Style style) {
        String format = Language.getInstance().getOrDefault(key);
        Matcher m = FORMAT.matcher(format);
        int last = 0, next = 0;
        while (m.find()) {
            if (!literal(sink, style, format.substring(last, m.start()))) return false;
            last = m.end();
            if (m.group(2).equals("%")) {
                if (!sink.accept(style, "%")) return false;
                continue;
            }
            int index = m.group(1) == null ? next++ : Integer.parseInt(m.group(1)) - 1;
            // An index out of range keeps the placeholder text, so "%3$s" with two arguments shows
            // as "%3$s"; the game instead rejects the format and shows it unformatted.
            Object arg = index >= 0 && index < args.length ? args[index] : m.group();
            if (!(arg instanceof FormattedText text ? text.visit(sink, style) : literal(sink, style, String.valueOf(arg))))
                return false;
        }
        return literal(sink, style, format.substring(last));
    }

    private static boolean literal(FormattedText.StyledSink sink, Style style, String text) {
        return text.isEmpty() || sink.accept(style, text);
    }
}
