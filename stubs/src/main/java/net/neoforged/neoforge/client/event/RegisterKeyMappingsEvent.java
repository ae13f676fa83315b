// Stand-in for NeoForge: posted on each mod's bus on the client for it to add its key mappings and their categories.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    /** The categories the mods added, for the controls screen. */
    public static final List<KeyMapping.Category> CATEGORIES = new ArrayList<>();

    public void register(KeyMapping mapping) { Minecraft.getInstance().options.keyMappings.add(mapping); }

    public void registerCategory(KeyMapping.Category category) { CATEGORIES.add(category); }
}
