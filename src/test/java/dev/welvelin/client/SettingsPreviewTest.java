/*
 * Checks the settings screen's preview: a sample chest menu drawn into its own texture, the local
 * player's avatar without a name tag, and a sample panel whose yaw, elevation and scale follow
 * drag, arrow keys and wheel. preview reads the picture-in-picture state from a fresh frame, and
 * panel reads the single draw of the preview pass.
 */
package dev.welvelin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.mojang.renderpearl.api.commands.RenderPass;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.gui.GuiItemRenderState;
import net.minecraft.client.renderer.state.gui.GuiTextRenderState;

import org.junit.jupiter.api.Test;

class SettingsPreviewTest extends ScreenTest {
    /** The preview's state in the settings screen's frame. */
    SettingsPreviewState preview() {
        List<SettingsPreviewState> states = new ArrayList<>();
        // The cast makes any other picture-in-picture element in the frame fail the test, and
        // getFirst throws if there is none.
        frame().forEachPictureInPicture(state -> states.add((SettingsPreviewState) state));
        return states.getFirst();
    }

    /** The sample panel's draw in the preview: the sample menu's texture on the panel's geometry. */
    static RenderPass.Draw panel() {
        var draws = passes("WIGO settings preview").getFirst().draws;
        assertEquals(List.of("wigo:preview/"), draws.stream().map(draw -> draw.textures().get("Sampler0").toString().replaceAll("/.*", "/")).toList());
        return draws.getFirst();
    }

    @Test void previewDrawsTheAvatarAndSamplePanelAndTurnsTiltsAndZooms() throws Exception {
        settings();
        var menu = passes("WIGO preview menu").getFirst().target.texture().contents;
        assertEquals(List.of("Chest", "Inventory", "64", "12", "8"), menu.stream().filter(GuiTextRenderState.class::isInstance)
                .map(text -> string((GuiTextRenderState) text)).toList());
        assertEquals(3, menu.stream().filter(GuiItemRenderState.class::isInstance).count());
        var avatar = (AvatarRenderState) preview().player();
        assertEquals(List.of(me.minecraft.player.getId(), false), List.of(avatar.id, avatar.nameTag != null));

        var widget = widget("Preview");
        double x = widget.getX() + 60, y = widget.getY() + 60;
        click(widget);
        var before = preview();
        var center = panel().center();
        me.drag(x, y, x + 20, y + 10);
        run(1);
        // Dragging 20 right and 10 down turns the yaw 1.5 degrees and the elevation 1 degree per
        // pixel, giving +30 and +10, with the yaw wrapped at 360.
        assertEquals(List.of((before.yaw() + 30) % 360, before.elevation() + 10), List.of(preview().yaw(), preview().elevation()));
        assertNotEquals(center, panel().center());
        me.scroll(x, y, 2);
        me.press(263);
        me.press(265);
        run(1);
        // Left arrow (263) took 10 off the yaw and up arrow (265) took 5 off the elevation,
        // leaving +20 and +5; the two wheel notches scaled by 1.12 each, and 1.12 × 1.12 = 1.2544.
        assertEquals(List.of((before.yaw() + 20) % 360, before.elevation() + 5), List.of(preview().yaw(), preview().elevation()));
        assertEquals(before.scale() * 1.2544f, preview().scale(), 1e-3);

        // The sample menu is not rendered again on later frames; a resource reload renders it once
        // more in the next frame.
        assertEquals(0, passes("WIGO preview menu").size());
        me.minecraft.reloadResourcePacks();
        me.frame();
        assertEquals(1, passes("WIGO preview menu").size());
    }
}
