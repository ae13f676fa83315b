// Stand-in for the host: one frame's GUI render states, in strata drawn bottom to top.
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public class GuiRenderState {
    private final List<List<Object>> strata = new ArrayList<>(List.of(new ArrayList<>()));
    private final List<PictureInPictureRenderState> picturesInPicture = new ArrayList<>();

    public void addGuiElement(GuiElementRenderState state) { strata.getLast().add(state); }
    public void addText(GuiTextRenderState state) { strata.getLast().add(state); }
    public void addItem(GuiItemRenderState state) { strata.getLast().add(state); }
    public void addPicturesInPictureState(PictureInPictureRenderState state) { picturesInPicture.add(state); }
    public void nextStratum() { strata.add(new ArrayList<>()); }

    public void forEachPictureInPicture(Consumer<PictureInPictureRenderState> action) { picturesInPicture.forEach(action); }
    public void forEachElement(Consumer<Object> action) { strata.forEach(stratum -> stratum.forEach(action)); }

    public void reset() {
        strata.clear();
        strata.add(new ArrayList<>());
        picturesInPicture.clear();
    }
}
