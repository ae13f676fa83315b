// Stand-in for the host: the client game, one per process; standin.Client fills in its player and level.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MapRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.sprite.AtlasManager;
import net.minecraft.server.packs.resources.ResourceManager;

import standin.Hooks;

public class Minecraft {
    private static Minecraft instance;

    {
        instance = this; // before the parts are made: they may ask for the game
    }

    public final Options options = new Options();
    public final Gui gui = new Gui(this);
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    private final Window window = new Window();
    private final ResourceManager resourceManager = new ResourceManager();
    private final LanguageManager languageManager = new LanguageManager(options);
    private final TextureManager textureManager = new TextureManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final AtlasManager atlasManager = new AtlasManager();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final MapRenderer mapRenderer = new MapRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    public final GameRenderer gameRenderer;

    private Minecraft() {
        languageManager.onResourceManagerReload(resourceManager);
        gameRenderer = new GameRenderer(this);
    }

    /**
     * The first call builds the game; in the game itself, getInstance only returns the instance
     * made at startup.
     */
    public static synchronized Minecraft getInstance() {
        if (instance == null) new Minecraft();
        return instance;
    }

    /** Reloads the resources (as a language change does): the language, then the loaders' reload listeners. */
    public void reloadResourcePacks() {
        // This runs synchronously and returns nothing, whereas the game's reloadResourcePacks
        // reloads asynchronously and returns a CompletableFuture.
        languageManager.onResourceManagerReload(resourceManager);
        Hooks.resourcesReloaded(resourceManager);
    }

    public Window getWindow() { return window; }
    public ClientPacketListener getConnection() { return player == null ? null : player.connection; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public LanguageManager getLanguageManager() { return languageManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public EntityModelSet getEntityModels() { return entityModels; }
    public AtlasManager getAtlasManager() { return atlasManager; }
    public ItemModelResolver getItemModelResolver() { return itemModelResolver; }
    public MapRenderer getMapRenderer() { return mapRenderer; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
}
