// Stand-in for Fabric Loader: a mod's client entry point ("client" in fabric.mod.json).
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
