// Stand-in for the host: turns one frame's GUI draw calls into render states in a GuiRenderState.
package net.minecraft.client.gui;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.object.banner.BannerFlagModel;
import net.minecraft.client.model.object.book.BookModel;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.MapRenderState;
import net.minecraft.client.renderer.state.gui.BlitRenderState;
import net.minecraft.client.renderer.state.gui.ColoredRectangleRenderState;
import net.minecraft.client.renderer.state.gui.GuiItemRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.GuiTextRenderState;
import net.minecraft.client.renderer.state.gui.pip.GuiBannerResultRenderState;
import net.minecraft.client.renderer.state.gui.pip.GuiBookModelRenderState;
import net.minecraft.client.renderer.state.gui.pip.GuiEntityRenderState;
import net.minecraft.client.renderer.state.gui.pip.GuiSkinRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector2i;
import org.joml.Vector3f;

public class GuiGraphicsExtractor {
    private static final Identifier GUI_ATLAS = Identifier.withDefaultNamespace("textures/atlas/gui.png");
    /**
     * This stub clamps the tooltip inside a 4 px margin of the screen, whereas the game's default
     * positioner moves a tooltip that would overflow the right edge to the other side of the
     * cursor.
     */
    private static final ClientTooltipPositioner DEFAULT_POSITIONER = (screenWidth, screenHeight, x, y, width, height) ->
            new Vector2i(Math.max(4, Math.min(x + 12, screenWidth - width - 4)), Math.max(4, Math.min(y - 12, screenHeight - height - 4)));
    private final Minecraft minecraft;
    private final GuiRenderState guiRenderState;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<ScreenRectangle> scissorStack = new ArrayDeque<>();
    private Runnable deferredTooltip;

    public GuiGraphicsExtractor(Minecraft minecraft, GuiRenderState guiRenderState, int mouseX, int mouseY) {
        this.minecraft = minecraft;
        this.guiRenderState = guiRenderState;
    }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }
    public Matrix3x2fStack pose() { return pose; }
    public void nextStratum() { guiRenderState.nextStratum(); }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        ScreenRectangle area = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0).transformAxisAligned(pose), outer = scissorStack.peek();
        scissorStack.push(outer == null ? area : Objects.requireNonNullElse(outer.intersection(area), new ScreenRectangle(0, 0, 0, 0)));
    }

    public void disableScissor() { scissorStack.pop(); }

    public void fill(int x0, int y0, int x1, int y1, int color) { fillGradient(x0, y0, x1, y1, color, color); }

    public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) {
        guiRenderState.addGuiElement(new ColoredRectangleRenderState(RenderPipelines.GUI, new Matrix3x2f(pose),
                Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), top, bottom, scissorStack.peek()));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        text(font, FormattedCharSequence.forward(text, Style.EMPTY), x, y, color, shadow);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getVisualOrderText(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) { text(font, text, x, y, color, true); }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        if (color >>> 24 == 0) return;
        guiRenderState.addText(new GuiTextRenderState(font, text, new Matrix3x2f(pose), x, y, color, 0, shadow, scissorStack.peek()));
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getVisualOrderText(), x, y, color);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        innerBlit(pipeline, texture, x, x + width, y, y + height, u / textureWidth, (u + width) / textureWidth,
                v / textureHeight, (v + height) / textureHeight, -1);
    }

    public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
        innerBlit(RenderPipelines.GUI_TEXTURED, texture, x0, x1, y0, y1, u0, u1, v0, v1, -1);
    }

    private void innerBlit(RenderPipeline pipeline, Identifier texture, int x0, int x1, int y0, int y1,
                           float u0, float u1, float v0, float v1, int color) {
        guiRenderState.addGuiElement(new BlitRenderState(pipeline, texture, new Matrix3x2f(pose),
                x0, y0, x1, y1, u0, u1, v0, v1, color, scissorStack.peek()));
    }

    public TextureAtlasSprite getSprite(SpriteId id) { return minecraft.getAtlasManager().get(id); }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        blitSprite(pipeline, sprite, x, y, width, height, -1);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
        blitSprite(pipeline, getSprite(new SpriteId(GUI_ATLAS, sprite)), x, y, width, height, color);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int spriteWidth, int spriteHeight, int u, int v,
                           int x, int y, int width, int height, int color) {
        blitSprite(pipeline, getSprite(new SpriteId(GUI_ATLAS, sprite)), spriteWidth, spriteHeight, u, v, x, y, width, height, color);
    }

    public void blitSprite(RenderPipeline pipeline, TextureAtlasSprite sprite, int x, int y, int width, int height, int color) {
        innerBlit(pipeline, sprite.atlasLocation(), x, x + width, y, y + height,
                sprite.getU0(), sprite.getU1(), sprite.getV0(), sprite.getV1(), color);
    }

    public void blitSprite(RenderPipeline pipeline, TextureAtlasSprite sprite, int spriteWidth, int spriteHeight, int u, int v,
                           int x, int y, int width, int height, int color) {
        float du = sprite.getU1() - sprite.getU0(), dv = sprite.getV1() - sprite.getV0();
        innerBlit(pipeline, sprite.atlasLocation(), x, x + width, y, y + height,
                sprite.getU0() + du * u / spriteWidth, sprite.getU0() + du * (u + width) / spriteWidth,
                sprite.getV0() + dv * v / spriteHeight, sprite.getV0() + dv * (v + height) / spriteHeight, color);
    }

    public void item(ItemStack stack, int x, int y) { item(minecraft.player, minecraft.level, stack, x, y, 0); }

    public void item(LivingEntity entity, ItemStack stack, int x, int y, int seed) {
        item(entity, entity == null ? minecraft.level : entity.level(), stack, x, y, seed);
    }

    /**
     * The entity, level and seed are ignored here, and the stack alone is recorded; the game uses
     * them to resolve the item's model.
     */
    private void item(LivingEntity entity, Level level, ItemStack stack, int x, int y, int seed) {
        if (!stack.isEmpty())
            guiRenderState.addItem(new GuiItemRenderState(stack, new Matrix3x2f(pose), x, y, scissorStack.peek()));
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        // Here the bar is green above half durability and red otherwise, and no cooldown overlay
        // is drawn; the game takes the bar's width and colour from the item, shading from green to
        // red.
        if (stack.isDamageableItem() && stack.getDamageValue() > 0) {
            int max = stack.getItem().maxDamage(), left = max - stack.getDamageValue();
            fill(x + 2, y + 13, x + 15, y + 15, 0xFF000000);
            fill(x + 2, y + 13, x + 2 + Math.round(13f * left / max), y + 14, left * 2 > max ? 0xFF55FF55 : 0xFFFF5555);
        }
        if (stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            text(font, count, x + 17 - font.width(count), y + 9, -1, true);
        }
    }

    /** A prepared map, 128 px square at the pose's origin (the stand-in's maps have no decorations to add). */
    public void map(MapRenderState state) {
        innerBlit(RenderPipelines.GUI_TEXTURED, state.texture, 0, 128, 0, 128, 0, 1, 0, 1, -1);
    }

    public void entity(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation, Quaternionf cameraAngle,
                       int x0, int y0, int x1, int y1) {
        guiRenderState.addPicturesInPictureState(new GuiEntityRenderState(state, translation, rotation, cameraAngle,
                x0, y0, x1, y1, scale, scissorStack.peek()));
    }

    public void book(BookModel model, Identifier texture, float scale, float open, float flip, int x0, int y0, int x1, int y1) {
        guiRenderState.addPicturesInPictureState(new GuiBookModelRenderState(model, texture, open, flip, x0, y0, x1, y1, scale, scissorStack.peek()));
    }

    public void bannerPattern(BannerFlagModel flag, DyeColor baseColor, BannerPatternLayers patterns, int x0, int y0, int x1, int y1) {
        guiRenderState.addPicturesInPictureState(new GuiBannerResultRenderState(flag, baseColor, patterns, x0, y0, x1, y1, scissorStack.peek()));
    }

    public void skin(Model.Simple model, Identifier texture, float scale, float rotationX, float rotationY, float pivotY,
                     int x0, int y0, int x1, int y1) {
        guiRenderState.addPicturesInPictureState(new GuiSkinRenderState(model, texture, rotationX, rotationY, pivotY,
                x0, y0, x1, y1, scale, scissorStack.peek()));
    }

    /**
     * This stub's tooltip is one line, a translation key built from the registry id, so custom
     * names, lore and other lines are left out; the game builds the item's full tooltip lines and
     * image.
     */
    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        var key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        var lines = List.of(ClientTooltipComponent.create(
                Component.translatable("item." + key.getNamespace() + "." + key.getPath().replace('/', '.')).getVisualOrderText()));
        deferredTooltip = () -> tooltip(font, lines, x, y, DEFAULT_POSITIONER, null, true, stack);
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> text, ClientTooltipPositioner positioner, int x, int y) {
        var lines = text.stream().map(ClientTooltipComponent::create).toList();
        deferredTooltip = () -> tooltip(font, lines, x, y, positioner == null ? DEFAULT_POSITIONER : positioner, null, false);
    }

    public void extractDeferredElements(int mouseX, int mouseY, float partialTick) {
        Runnable tooltip = deferredTooltip;
        deferredTooltip = null;
        if (tooltip != null) {
            nextStratum();
            tooltip.run();
        }
    }

    public void tooltip(Font font, List<ClientTooltipComponent> lines, int x, int y, ClientTooltipPositioner positioner,
                        Identifier style, boolean firstLineGap) {
        drawTooltip(font, lines, x, y, positioner, style, firstLineGap);
    }

    public void tooltip(Font font, List<ClientTooltipComponent> lines, int x, int y, ClientTooltipPositioner positioner,
                        Identifier style, boolean firstLineGap, ItemStack stack) {
        drawTooltip(font, lines, x, y, positioner, style, firstLineGap);
    }

    private void drawTooltip(Font font, List<ClientTooltipComponent> lines, int x, int y, ClientTooltipPositioner positioner,
                             Identifier style, boolean firstLineGap) {
        if (lines.isEmpty()) return;
        int width = 0, height = firstLineGap && lines.size() != 1 ? 0 : -2;
        for (ClientTooltipComponent line : lines) {
            width = Math.max(width, line.getWidth(font));
            height += line.getHeight(font);
        }
        var at = positioner.positionTooltip(guiWidth(), guiHeight(), x, y, width, height);
        String prefix = style == null ? "tooltip/" : "tooltip/" + style.getPath() + "_";
        blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace(prefix + "background"), at.x() - 12, at.y() - 12, width + 24, height + 24);
        blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace(prefix + "frame"), at.x() - 12, at.y() - 12, width + 24, height + 24);
        int lineY = at.y();
        for (int i = 0; i < lines.size(); i++) {
            lines.get(i).extractText(this, font, at.x(), lineY);
            lineY += lines.get(i).getHeight(font) + (i == 0 && firstLineGap ? 2 : 0);
        }
    }
}
