package dev.welvelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import standin.Game;

class ContainerSharingTest extends ServerTest {
    @Test void chestReachesObserverAndCloses() {
        var owner = game.join("Owner", true);
        var observer = game.join("Observer", true);
        observer.setPos(0, 0, 3);
        var chest = Game.openChest(owner, 3, new ItemStack(Items.DIAMOND, 5), new ItemStack(Items.APPLE, 2));
        report(owner, activity("chest", 1, chest.containerId));
        report(observer, activity("none", 1, 0));
        game.tick(1);
        System.out.println(ops(observer));
        System.out.println(states(observer));
        assertTrue(ops(observer).contains("open"));
        owner.closeContainer();
        game.tick(1);
        assertEquals("close", ops(observer).getLast());
    }
}
