// Stand-in for the host: draws each frame: the level through the LevelRenderer, then the open screen through the GuiRenderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.gui.render.pip.GuiBannerResultRenderer;
import net.minecraft.client.gui.render.pip.GuiBookModelRenderer;
import net.minecraft.client.gui.render.pip.GuiEntityRenderer;
import net.minecraft.client.gui.render.pip.GuiSkinRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.joml.Vector4f;

public class GameRenderer {
    private final Minecraft minecraft;
    private final FeatureRenderDispatcher featureRenderDispatcher = new FeatureRenderDispatcher();
    private final GameRenderState gameRenderState = new GameRenderState();
    private final Lighting lighting = new Lighting();
    private final LevelRenderer levelRenderer = new LevelRenderer(featureRenderDispatcher);
    private final GuiRenderState guiRenderState = new GuiRenderState();
    private final GuiRenderer guiRenderer;
    private final RenderTarget mainRenderTarget;
    /** Improved transparency draws blended geometry order independently; off by default. */
    public boolean improvedTransparency;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        mainRenderTarget = new TextureTarget("Main", minecraft.getWindow().getScreenWidth(),
                minecraft.getWindow().getScreenHeight(), GpuFormat.RGBA8_UNORM, GpuFormat.D32_FLOAT);
        guiRenderer = new GuiRenderer(guiRenderState, featureRenderDispatcher, List.of(
                new GuiEntityRenderer(minecraft.getEntityRenderDispatcher()), new GuiBookModelRenderer(),
                new GuiBannerResultRenderer(minecraft.getAtlasManager()), new GuiSkinRenderer()));
    }

    public FeatureRenderDispatcher featureRenderDispatcher() { return featureRenderDispatcher; }
    public GameRenderState gameRenderState() { return gameRenderState; }
    public Lighting lighting() { return lighting; }
    public boolean useImprovedTransparency() { return improvedTransparency; }
    public RenderTarget mainRenderTarget() { return mainRenderTarget; }

    /** One frame at the given partial tick: the main target cleared, the level, then the open screen. */
    public void render(float partialTick) {
        RenderSystem.getDevice().createCommandEncoder().passes.clear();
        RenderSystem.getDevice().createCommandEncoder().clearColorAndDepthTextures(mainRenderTarget.getColorTexture(),
                new Vector4f(0, 0, 0, 1), mainRenderTarget.getDepthTexture(), 1);
        if (minecraft.level != null && minecraft.player != null)
            levelRenderer.renderLevel(gameRenderState.levelRenderState, mainRenderTarget, partialTick);
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            int x = (int) minecraft.mouseHandler.getScaledXPos(minecraft.getWindow());
            int y = (int) minecraft.mouseHandler.getScaledYPos(minecraft.getWindow());
            screen.extractRenderStateWithTooltipAndSubtitles(new GuiGraphicsExtractor(minecraft, guiRenderState, x, y), x, y, partialTick);
        }
        guiRenderer.render();
        guiRenderer.endFrame();
    }
}
