// Stand-in for Fabric Loader's API (the host, not served here): only what the mod calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    /** Names the game directory; unset, it is the working directory. */
    public static final String GAME_DIR_PROPERTY = "gameDir";
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return Path.of(System.getProperty(GAME_DIR_PROPERTY, "")).toAbsolutePath().resolve("config");
    }
}
