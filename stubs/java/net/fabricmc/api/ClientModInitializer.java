// Stand-in for Fabric Loader's API (the host, not served here): only what the mod calls.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
