package dev.welvelin.client;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.welvelin.mixin.GuiTextAccessor;

import java.nio.file.Files;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.GuiTextRenderState;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import standin.Game;

/** ClientTest driving the WIGO screens as a player does: F8, clicks on labelled widgets, the wheel, typing. */
abstract class ScreenTest extends ClientTest {
    /**
     * The open screen as it is now; helpers call this afresh each time, so they follow screen
     * changes between steps.
     */
    Screen screen() { return me.minecraft.gui.screen(); }

    /** F8, then the home screen's Settings button. */
    void settings() {
        f8();
        click("Settings");
    }

    /** Every widget of the open screen, those in list rows included (lists themselves not). */
    List<AbstractWidget> widgets() {
        List<AbstractWidget> out = new ArrayList<>();
        collect(screen(), out);
        return out;
    }

    /**
     * Containers are checked first, so a list adds only its children and never itself. The walk is
     * depth-first, which keeps the screen's own order that widget() and icons() rely on.
     */
    private static void collect(GuiEventListener listener, List<AbstractWidget> out) {
        if (listener instanceof ContainerEventHandler container) container.children().forEach(child -> collect(child, out));
        else if (listener instanceof AbstractWidget widget) out.add(widget);
    }

    /** The first widget labelled so, else the first whose label contains the text. */
    AbstractWidget widget(String label) {
        // An exact label wins over a partial one, so "Done" cannot match a longer label containing
        // it. widgets() is collected again for each pass, so the lookup sees the current screen.
        return widgets().stream().filter(w -> w.getMessage().getString().equals(label)).findFirst()
                .or(() -> widgets().stream().filter(w -> w.getMessage().getString().contains(label)).findFirst())
                .orElseThrow(() -> new AssertionError("No widget " + label + " in " + labels()));
    }

    /** The widgets without a label (icon buttons), in order. */
    List<AbstractWidget> icons() { return widgets().stream().filter(w -> w.getMessage().getString().isEmpty()).toList(); }

    List<String> labels() { return widgets().stream().map(w -> w.getMessage().getString()).toList(); }

    void click(AbstractWidget widget) {
        // Clicks the widget's centre; halving as double keeps the half pixel of odd sizes.
        me.click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
        // One tick lets the click take effect before the caller checks anything.
        run(1);
    }

    void click(String label) { click(widget(label)); }

    /** The widget, scrolled into view with the wheel over the screen's rows above its Done button. */
    AbstractWidget shown(String label) {
        for (int i = 0; i < 20 && !widget(label).visible; i++)
            me.scroll(widget("Done").getX() + 5, widget("Done").getY() - 30, widget(label).getY() > widget("Done").getY() - 40 ? -1 : 1);
        return widget(label);
    }

    /** Clicks the slider at the fraction of its track. */
    void slide(String label, double fraction) {
        var slider = shown(label);
        // The track is inset 4 pixels on each side. For a width of 150, fraction 0 clicks at x+4,
        // 1 at x+146, and 0.5 at x+75.
        me.click(slider.getX() + 4 + fraction * (slider.getWidth() - 8), slider.getY() + 10);
        run(1);
    }

    /** The open screen's frame: what it adds to a fresh GUI render state. */
    GuiRenderState frame() {
        GuiRenderState state = new GuiRenderState();
        // Mouse at -1,-1 keeps every widget out of hover; the partial tick is 1.
        screen().extractRenderState(new GuiGraphicsExtractor(me.minecraft, state, -1, -1), -1, -1, 1);
        return state;
    }

    /** The texts the open screen draws. */
    List<String> texts() {
        List<String> out = new ArrayList<>();
        frame().forEachElement(element -> {
            if (element instanceof GuiTextRenderState text) out.add(string(text));
        });
        return out;
    }

    static String string(GuiTextRenderState text) {
        StringBuilder line = new StringBuilder();
        ((GuiTextAccessor) text).wigoText().accept((i, style, point) -> line.appendCodePoint(point) != null);
        return line.toString();
    }

    /** The values wigo.json holds now under the keys ("a.b": b in object a), as text. */
    List<String> saved(String... keys) throws Exception {
        var json = JsonParser.parseString(Files.readString(dir.resolve("config/wigo.json"))).getAsJsonObject();
        // Only one level of nesting: for "a.b.c" only a and b are read. A missing key gives null
        // and fails in the next map.
        return Stream.of(keys).map(key -> key.contains(".") ? json.getAsJsonObject(key.split("\\.")[0]).get(key.split("\\.")[1]) : json.get(key))
                .map(value -> value.isJsonPrimitive() ? value.getAsString() : value.toString()).toList();
    }

    /** The value under the key in the rules of the last share_rules message my client sent the server, as text. */
    String rules(String key) {
        // Quotes are stripped, so strings and numbers both compare as bare text.
        return lastSent("share_rules").getAsJsonObject("rules").get(key).toString().replace("\"", "");
    }

    /** Edits the server's config; the server sends its new rules and the client takes them. */
    @Override protected void serverConfig(String from, String to) throws IOException {
        super.serverConfig(from, to);
        // One tick for the server's new rules to reach the client.
        run(1);
    }

    /** The paths (up to the first slash) of the wigo textures the last frame's draws used. */
    static Set<String> drawn() {
        // Each texture path is cut after its first slash, keeping the slash, so every texture
        // under "preview/" counts once as "preview/".
        return RenderSystem.getDevice().createCommandEncoder().passes.stream().flatMap(pass -> pass.draws.stream())
                .flatMap(draw -> draw.textures().values().stream()).filter(id -> id.getNamespace().equals("wigo"))
                .map(id -> id.getPath().replaceAll("/.*", "/")).collect(Collectors.toSet());
    }

    /** Another player beside me sharing an open chest. */
    void sharing(String name) {
        var other = game.join(name, true);
        // Three blocks from the origin along z.
        other.setPos(0, 0, 3);
        var activity = activity("chest", 1, Game.openChest(other, 1, new ItemStack(Items.APPLE, 3)).containerId);
        activity.addProperty("menu", "minecraft:generic_9x1");
        report(other, activity);
        // Three ticks for the report to reach the client.
        run(3);
    }
}
