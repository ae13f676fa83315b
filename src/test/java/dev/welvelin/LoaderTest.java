/*
 * Shared checks for the Forge and NeoForge builds, each run through that loader's own mod classes
 * with the local client "Me" joined. Subclasses supply the loader's name and config folder, plus
 * one check that applies only to that loader. The first test asserts the payloads, key mapping,
 * reload listener and mixins are wired up. It then follows another player's chest into
 * WigoClient.menus and out again when that player leaves. The second test shows the local client's
 * own chest reaching another player, F8 opening the home screen, and the server config sitting in
 * the loader's folder.
 */
package dev.welvelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.welvelin.client.ClientTest;
import dev.welvelin.client.WigoClient;
import dev.welvelin.client.WigoHomeScreen;
import dev.welvelin.mixin.ConnectionAccessor;
import dev.welvelin.protocol.Wire;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import standin.Fml;
import standin.Game;
import standin.Loader;
import standin.Payloads;

/** WIGO on Forge or NeoForge (the JVM's -Dstandin.loader), loaded through its @Mod classes, with the local client "Me". */
abstract class LoaderTest extends ClientTest {
    /**
     * Must equal what Loader.name() reports for the JVM the test runs in, as the first assertion
     * checks.
     */
    abstract String loader();

    /** The loader's config folder. */
    abstract Path configDir();

    /** What only this loader joins. */
    abstract void joinedOnlyHere();

    @Test void loadsAndJoinsPayloadsEventsAndMixins() {
        assertEquals(loader(), Loader.name());
        // Both client-to-server payload types need a registered codec and a server receiver.
        for (var type : List.of(Wire.Activity.TYPE, Wire.Gui.TYPE))
            assertTrue(Payloads.SERVERBOUND.containsKey(type.id()) && Payloads.SERVER_RECEIVERS.containsKey(type.id()));
        assertTrue(Payloads.CLIENTBOUND.containsKey(Wire.State.TYPE.id()) && Payloads.CLIENT_RECEIVERS.containsKey(Wire.State.TYPE.id()));
        assertTrue(me.minecraft.options.keyMappings.contains(WigoClient.settingsKey()));
        // Exactly one reload listener is registered; reloading resource packs then runs it.
        assertEquals(1, Fml.RELOAD_LISTENERS.size());
        me.minecraft.reloadResourcePacks();
        // Joined and ticking on both sides: the client negotiated over the loader's payloads, the server sent its rules.
        assertEquals("wigo.info.format.translation_ids", WigoClient.networkFormatKey());
        assertTrue(ops(me.serverPlayer).contains("server_rules"));
        assertInstanceOf(ConnectionAccessor.class, Game.client(me.serverPlayer));
        joinedOnlyHere();
        // A player's chest reaches my client; it closes when that player logs out.
        var other = game.join("Other", true);
        other.setPos(0, 0, 3);
        // Another player's chest activity, reported from 3 blocks away, should appear in the local
        // client's menu map after two frame and tick rounds.
        report(other, activity("chest", 1, Game.openChest(other, 3).containerId));
        run(2);
        assertEquals(1, WigoClient.menus.size());
        // When the sharing player leaves, the local client drops its menu without any close being
        // reported.
        game.leave(other);
        run(1);
        assertTrue(WigoClient.menus.isEmpty());
    }

    @Test void chestReachesAnotherPlayerSettingsKeyOpensHomeConfigIsInTheLoadersFolder() {
        // The loader's config folder must resolve to the game folder's config directory, where the
        // server TOML is created.
        assertEquals(dir.resolve("config"), configDir());
        assertTrue(Files.isRegularFile(configDir().resolve("wigo-server.toml")));
        var other = game.join("Other", true);
        other.setPos(0, 0, 3);
        negotiate(other);
        report(other, activity("none", 1, 0));
        // The local client opens its own chest; the mouse moves and the slot edit between frames
        // produce the cursor and update ops the other player sees.
        var screen = me.openChest(Component.translatable("container.chest"), 3, new ItemStack(Items.DIAMOND, 5));
        me.moveMouse(100, 60);
        run(2);
        screen.getMenu().getContainer().setItem(1, new ItemStack(Items.APPLE, 2));
        me.moveMouse(130, 70);
        run(2);
        screen.onClose();
        run(2);
        // Closing the screen ends the sequence with close; each change is one update and each
        // mouse move one cursor.
        assertEquals(List.of("open", "update", "cursor", "update", "cursor", "close"), observed(other, me.serverPlayer));
        assertTrue(last(other, "update").toString().contains("minecraft:apple"));
        assertInstanceOf(WigoHomeScreen.class, f8());
    }
}
