// Stand-in for the host: the local client (Minecraft.getInstance()) playing a stand-in game, driven frame by frame.
package standin;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class Client {
    public final Minecraft minecraft = Minecraft.getInstance();
    /** This client's player on the server. */
    public final ServerPlayer serverPlayer;
    private final Game game;
    private final ClientPacketListener listener;
    private final Queue<Packet<?>> incoming = new ArrayDeque<>();

    private Client(Game game, ServerPlayer serverPlayer, ClientPacketListener listener) {
        this.game = game;
        this.serverPlayer = serverPlayer;
        this.listener = listener;
    }

    /**
     * Starts the client's mods (once per process), joins the game as {@code name} announcing the client's
     * payload receivers, and fires the join event.
     */
    public static Client start(Game game, String name) {
        Hooks.startClientMods();
        ServerPlayer player = game.join(name, false);
        Connection connection = Game.client(player);
        connection.channels.addAll(Payloads.CLIENT_RECEIVERS.keySet());
        var client = new Client(game, player, new ClientPacketListener(connection));
        connection.setListener(client.incoming::add);
        var mc = client.minecraft;
        mc.gui.setScreen(null);
        mc.level = new ClientLevel();
        mc.player = new LocalPlayer(mc.level, player.getGameProfile(), client.listener);
        mc.player.setId(player.getId());
        client.sync();
        Hooks.clientJoined(client.listener);
        return client;
    }

    /** Handles the packets that arrived, mirrors the server's players, ticks the client and renders a frame. */
    public void frame() {
        if (minecraft.player == null) return;
        for (Packet<?> packet; (packet = incoming.poll()) != null; ) listener.handle(packet);
        if (!listener.getConnection().isConnected()) {
            disconnected();
            return;
        }
        sync();
        if (minecraft.gui.screen() != null) minecraft.gui.screen().tick();
        Hooks.clientTicked(minecraft);
        minecraft.gameRenderer.render(1.0F);
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) frame();
    }

    /** A key press (GLFW code): the open screen gets it first; if it does not use it, key mappings bound to it click. */
    public void press(int keyCode) {
        var event = new KeyEvent(keyCode);
        var screen = minecraft.gui.screen();
        if (screen != null && screen.keyPressed(event)) return;
        for (KeyMapping mapping : minecraft.options.keyMappings) if (mapping.matches(event)) mapping.click();
    }

    /**
     * Opens a chest holding the stacks on the server and its screen on this client, as using a chest does;
     * the stand-in's two sides share the menu instead of syncing it by packets.
     */
    public ContainerScreen openChest(Component title, int rows, ItemStack... stacks) {
        var menu = Game.openChest(serverPlayer, rows, stacks);
        minecraft.player.openMenu(menu);
        var screen = new ContainerScreen(menu, minecraft.player.getInventory(), title);
        minecraft.gui.setScreen(screen);
        return screen;
    }

    /** Moves the mouse to a GUI-scaled position. */
    public void moveMouse(double x, double y) {
        int scale = minecraft.getWindow().getGuiScale();
        minecraft.mouseHandler.setPos(x * scale, y * scale);
    }

    /** A left click (press and release) at a GUI-scaled position on the open screen. */
    public void click(double x, double y) {
        click(x, y, 0);
    }

    /** A click of the button (0 left, 1 right) at a GUI-scaled position on the open screen. */
    public void click(double x, double y, int button) {
        moveMouse(x, y);
        var screen = minecraft.gui.screen();
        if (screen == null) return;
        var event = new MouseButtonEvent(x, y, button);
        screen.mouseClicked(event, false);
        if (minecraft.gui.screen() == screen) screen.mouseReleased(event);
    }

    /** A left-button drag on the open screen: press at the first position, move to the second, release there. */
    public void drag(double x0, double y0, double x1, double y1) {
        moveMouse(x0, y0);
        var screen = minecraft.gui.screen();
        if (screen == null || !screen.mouseClicked(new MouseButtonEvent(x0, y0, 0), false)) return;
        moveMouse(x1, y1);
        screen.mouseDragged(new MouseButtonEvent(x1, y1, 0), x1 - x0, y1 - y0);
        screen.mouseReleased(new MouseButtonEvent(x1, y1, 0));
    }

    /** Turns the mouse wheel (positive: away from the player) over a GUI-scaled position on the open screen. */
    public void scroll(double x, double y, double amount) {
        moveMouse(x, y);
        var screen = minecraft.gui.screen();
        if (screen != null) screen.mouseScrolled(x, y, 0, amount);
    }

    /** Types the text's characters into the open screen. */
    public void type(String text) {
        text.codePoints().forEach(point -> {
            var screen = minecraft.gui.screen();
            if (screen != null) screen.charTyped(new CharacterEvent(point));
        });
    }

    /** Leaves the game: fires the disconnect event, then the server drops the player. */
    public void leave() {
        if (minecraft.player == null) return;
        disconnected();
        game.leave(serverPlayer);
    }

    private void disconnected() {
        Hooks.clientLeft(listener);
        minecraft.gui.setScreen(null);
        minecraft.player = null;
        minecraft.level = null;
    }

    /** Mirrors the server's players (position, yaw, sleep, effects) into the client's level and player list. */
    private void sync() {
        ClientLevel level = minecraft.level;
        Set<Integer> present = new HashSet<>();
        List<GameProfile> profiles = new ArrayList<>();
        for (ServerPlayer other : game.server.getPlayerList().getPlayers()) {
            Player mirror = other == serverPlayer ? minecraft.player : (Player) level.getEntity(other.getId());
            if (mirror == null) {
                mirror = new RemotePlayer(level, other.getGameProfile());
                mirror.setId(other.getId());
            }
            if (level.getEntity(other.getId()) == null) level.addEntity(mirror);
            mirror.setPos(other.getX(), other.getY(), other.getZ());
            mirror.setYRot(other.getYRot());
            mirror.setSleeping(other.isSleeping());
            mirror.setGameMode(other.gameMode());
            mirror.getActiveEffects().clear();
            mirror.getActiveEffects().addAll(other.getActiveEffects());
            present.add(other.getId());
            profiles.add(other.getGameProfile());
        }
        List<Integer> gone = new ArrayList<>();
        for (Entity entity : level.entitiesForRendering())
            if (entity instanceof Player && !present.contains(entity.getId())) gone.add(entity.getId());
        gone.forEach(level::removeEntity);
        listener.updatePlayers(profiles);
    }
}
