package com.ixrazo.serverbanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.ixrazo.serverbanner.ServerBannerConfig.BannerEntry;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerBannerConfigTest {
    @TempDir
    Path gameDir;

    @BeforeEach
    void useTemporaryGameDir() {
        System.setProperty(FabricLoader.GAME_DIR_PROPERTY, gameDir.toString());
    }

    private ServerBannerConfig load(String json) throws Exception {
        Path file = gameDir.resolve("config/serverbanner.json");
        if (json != null) {
            Files.createDirectories(file.getParent());
            Files.writeString(file, json);
        }
        ServerBannerConfig.load();
        return ServerBannerConfig.get();
    }

    private static List<String> addresses(ServerBannerConfig config) {
        return config.banners.stream().map(entry -> entry.address).toList();
    }

    @Test
    void loadWritesDefaultsMigratesOldFieldsAndReplacesTheOldDefault() throws Exception {
        assertEquals(List.of("play.banner-host.example"), addresses(load(null)));
        assertTrue(Files.readString(gameDir.resolve("config/serverbanner.json")).contains("\"play.banner-host.example\""));

        ServerBannerConfig migrated = load("{\"targetAddresses\": [\"a.example\", \"b.example:25565\"], \"leftOffset\": 12, \"bannerText\": \"Hi\"}");
        assertEquals(List.of("a.example", "b.example:25565"), addresses(migrated));
        assertEquals(12, migrated.banners.get(1).leftOffset);
        assertEquals("Hi", migrated.banners.get(1).bannerText);

        assertEquals(List.of("play.banner-host.example"),
                addresses(load("{\"banners\": [{\"address\": \"Legacy.Banner-Host.Example:25565\"}]}")));
        assertEquals(List.of("legacy.banner-host.example"),
                addresses(load("{\"banners\": [{\"address\": \"legacy.banner-host.example\", \"source\": \"file:/a.png\"}]}")));
    }

    @Test
    void findNormalizesAddressesAndSkipsDisabledEntries() throws Exception {
        ServerBannerConfig config = load("{\"banners\": ["
                + "{\"address\": \"play.example\", \"enabled\": false, \"bannerText\": \"off\"},"
                + "{\"address\": \"Play.Example.:25565\", \"bannerText\": \"on\"},"
                + "{\"address\": \"[::1]:25565\"}]}");
        for (String address : List.of("play.example", "PLAY.example:1234", "play.example../lobby", " play.example ")) {
            assertEquals("on", config.find(address).bannerText, address);
        }
        assertSame(config.banners.get(2), config.find("::1"));
        assertNull(config.find("other.example"));

        config.ignorePort = false;
        assertNull(config.find("play.example:1234"));
    }

    @Test
    void putReplacesTheSameAddressAndRemoveDropsEveryMatch() throws Exception {
        ServerBannerConfig config = load("{\"banners\": [{\"address\": \"a.example\"}, {\"address\": \"b.example\"}, {\"address\": \"A.example:25565\"}]}");
        BannerEntry entry = BannerEntry.defaultsFor("A.EXAMPLE:1");
        entry.opacity = 999;
        config.put(entry);
        assertEquals(List.of("A.EXAMPLE:1", "b.example", "A.example:25565"), addresses(config));
        assertEquals(255, config.banners.get(0).opacity);

        config.put(BannerEntry.defaultsFor("c.example"));
        config.remove("a.example.");
        assertEquals(List.of("b.example", "c.example"), addresses(config));
    }

    @Test
    void validateAnimationAtlasNamesEachProblem() {
        BannerEntry entry = BannerEntry.defaultsFor("a.example");
        assertEquals("serverbanner.error.invalid_image", entry.validateAnimationAtlas(0, 32));
        assertEquals("serverbanner.error.invalid_width", entry.validateAnimationAtlas(300, 32));
        assertEquals("serverbanner.error.wrong_scale_selected", entry.validateAnimationAtlas(602, 64));
        assertEquals("serverbanner.error.invalid_height_multiple", entry.validateAnimationAtlas(301, 48));
        assertEquals("serverbanner.error.invalid_height_multiple", entry.validateAnimationAtlas(301, 16));
        assertNull(entry.validateAnimationAtlas(301, 96));
        entry.atlasScale = 2;
        assertNull(entry.validateAnimationAtlas(602, 128));
    }
}
