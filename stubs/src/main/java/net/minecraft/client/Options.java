// Stand-in for the host: the client options the mod reads, and the key mappings.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public String languageCode = "en_us";
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    private final OptionInstance<Double> chatWidth = new OptionInstance<>(1.0);
    private final OptionInstance<Double> chatScale = new OptionInstance<>(1.0);

    public OptionInstance<Double> chatWidth() { return chatWidth; }
    public OptionInstance<Double> chatScale() { return chatScale; }
}
