// Stand-in for the host: the game server, its world, players and tick loop.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

import standin.Hooks;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel(this);
    private int tickCount;

    public PlayerList getPlayerList() { return playerList; }
    public ServerLevel overworld() { return overworld; }
    public int getTickCount() { return tickCount; }

    /**
     * Only counts the tick and calls Hooks.serverTicked, so no worlds or players advance, unlike
     * the game's server tick.
     */
    public void tickServer() {
        tickCount++;
        Hooks.serverTicked(this);
    }

    public void stopServer() { Hooks.serverStopped(this); }
}
