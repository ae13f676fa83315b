// Stand-in for the host: the F3+F4 game mode picker; hovering or F4 selects, Enter switches and closes.
package net.minecraft.client.gui.screens.debug;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.GameType;

public class GameModeSwitcherScreen extends Screen {
    private static final Identifier SLOT = Identifier.withDefaultNamespace("gamemode_switcher/slot");
    private static final Identifier SELECTION = Identifier.withDefaultNamespace("gamemode_switcher/selection");
    private static final Identifier BACKGROUND = Identifier.withDefaultNamespace("textures/gui/container/gamemode_switcher.png");
    private static final GameType[] MODES = {GameType.CREATIVE, GameType.SURVIVAL, GameType.ADVENTURE, GameType.SPECTATOR};
    private final List<GameModeSlot> slots = new ArrayList<>();
    private int firstMouseX;
    private int firstMouseY;
    private boolean setFirstMousePos;
    private GameType selected;

    public GameModeSwitcherScreen() {
        super(Component.empty());
    }

    private static Component name(GameType mode) { return Component.translatable("gameMode." + mode.name().toLowerCase(Locale.ROOT)); }

    @Override
    protected void init() {
        // Starts on the player's current mode, or Survival with no player, while Minecraft starts
        // on the player's previous mode.
        if (selected == null) selected = minecraft.player == null ? GameType.SURVIVAL : minecraft.player.gameMode();
        slots.clear();
        for (int i = 0; i < MODES.length; i++) slots.add(new GameModeSlot(MODES[i], width / 2 - 62 + i * 31, height / 2 - 31));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!setFirstMousePos) {
            firstMouseX = mouseX;
            firstMouseY = mouseY;
            setFirstMousePos = true;
        }
        boolean still = firstMouseX == mouseX && firstMouseY == mouseY;
        graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, width / 2 - 62, height / 2 - 58, 0, 0, 125, 75, 128, 128);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, name(selected), width / 2, height / 2 - 51, -1);
        graphics.centeredText(font, Component.translatable("debug.gamemodes.select_next", "[ F4 ]"), width / 2, height / 2 + 5, -1);
        for (GameModeSlot slot : slots) {
            slot.extractRenderState(graphics, mouseX, mouseY, partialTick);
            slot.isSelected = slot.mode == selected;
            if (!still && slot.isHovered()) selected = slot.mode;
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == 293) {
            setFirstMousePos = false;
            selected = MODES[(List.of(MODES).indexOf(selected) + 1) % MODES.length];
            return true;
        }
        if (event.isConfirmation()) {
            // Sets the mode on the player directly, while Minecraft sends a gamemode command and
            // lets the server switch it.
            if (minecraft.player != null) minecraft.player.setGameMode(selected);
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {}
    @Override public boolean isPauseScreen() { return false; }

    public class GameModeSlot extends AbstractWidget {
        final GameType mode;
        private boolean isSelected;

        GameModeSlot(GameType mode, int x, int y) {
            super(x, y, 26, 26, name(mode));
            this.mode = mode;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT, getX(), getY(), 26, 26);
            if (isSelected) graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SELECTION, getX(), getY(), 26, 26);
        }
    }
}
