// Stand-in for the host: the example. It starts the stand-in game with the mods on the loader named on its command
// line (an integrated server, the local client "Alex" and a second player "Steve"), then does the host's part only:
// opens a chest on each side, runs frames and ticks, and prints what each side received.
package standin;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class Example {
    /** The loaders this stand-in plays. */
    private static final List<String> LOADERS = List.of("fabric", "forge", "neoforge");

    private Example() {}

    public static void main(String[] args) throws Exception {
        String loader = args.length == 1 ? args[0] : "";
        if (!LOADERS.contains(loader)) fail("usage: Example <loader>; the stand-in plays " + LOADERS + ", not '" + loader + "'");
        if (!loader.equals(Loader.name())) fail("run with -Dstandin.loader=" + loader + " so the agent applies that loader's mixins");
        if (System.getProperty("wigo.releases") == null) // no release server here: the update check fails at once
            System.setProperty("wigo.releases", "http://127.0.0.1:1/releases");
        var game = Game.start(Files.createTempDirectory("wigo-example"));
        var alex = Client.start(game, "Alex");
        ServerPlayer steve = game.join("Steve", true);
        steve.setPos(0, 0, 3);
        // Steve plays with WIGO on another machine: the stand-in runs one client a process, so his mod's
        // activity messages arrive over his connection as his mod would send them.
        send(steve, "{\"version\":4,\"kind\":\"none\",\"session\":1,\"window\":0,\"x\":-16,\"y\":-16,\"hover\":-1,\"share\":true,\"receive\":true}");
        run(game, alex, 3);

        System.out.println("WIGO example on " + loader + "\n\nAlex opens a chest with 5 diamonds; Steve, 3 blocks away, receives:");
        alex.openChest(Component.translatable("container.chest"), 3, new ItemStack(Items.DIAMOND, 5));
        alex.moveMouse(141, 62); // over the diamonds
        int before = Game.received(steve).size();
        run(game, alex, 3);
        print(Game.received(steve).subList(before, Game.received(steve).size()));
        alex.minecraft.gui.screen().onClose();

        System.out.println("\nSteve opens a chest with 3 apples; Alex's client receives:");
        int window = Game.openChest(steve, 3, new ItemStack(Items.APPLE, 3)).containerId;
        send(steve, "{\"version\":4,\"kind\":\"chest\",\"session\":2,\"window\":" + window + ",\"x\":16,\"y\":26,\"hover\":0,\"share\":true,\"receive\":true}");
        before = Game.received(alex.serverPlayer).size();
        run(game, alex, 3);
        print(Game.received(alex.serverPlayer).subList(before, Game.received(alex.serverPlayer).size()));
        var panel = Identifier.fromNamespaceAndPath("wigo", "menu/" + steve.getUUID());
        RenderSystem.getDevice().createCommandEncoder().passes.stream().flatMap(pass -> pass.draws.stream())
                .filter(draw -> draw.textures().containsValue(panel)).forEach(draw -> System.out.printf(
                        "and draws it beside Steve (%s, texture %s) at (%.2f, %.2f, %.2f) from its camera%n", draw.pipeline().getLocation(),
                        panel, draw.center().x(), draw.center().y(), draw.center().z()));
        alex.leave();
        game.stop();
    }

    private static void run(Game game, Client client, int ticks) {
        for (int i = 0; i < ticks; i++) {
            client.frame();
            game.tick(1);
        }
        client.frame();
    }

    /** Sends the mod's activity message from a player's client; the mod's own payload class carries it. */
    private static void send(ServerPlayer player, String json) throws ReflectiveOperationException {
        Game.send(player, (CustomPacketPayload) Class.forName("dev.welvelin.protocol.Wire$Activity")
                .getConstructor(String.class).newInstance(json));
    }

    /** Prints the mod's states (their JSON text, batches unpacked), one a line. */
    private static void print(List<CustomPacketPayload> payloads) throws ReflectiveOperationException {
        for (var payload : payloads) {
            var state = JsonParser.parseString((String) payload.getClass().getMethod("json").invoke(payload)).getAsJsonObject();
            for (var part : state.get("op").getAsString().equals("batch") ? state.getAsJsonArray("states").asList() : List.of(state)) {
                String text = part.toString();
                System.out.println("  " + (text.length() > 200 ? text.substring(0, 197) + "..." : text));
            }
        }
    }

    private static void fail(String message) {
        System.err.println(message);
        System.exit(2);
    }
}
