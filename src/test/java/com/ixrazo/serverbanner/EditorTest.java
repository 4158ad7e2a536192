package com.ixrazo.serverbanner;

import static com.ixrazo.serverbanner.StartTest.png;
import static com.ixrazo.serverbanner.StartTest.start;
import static com.ixrazo.serverbanner.StartTest.writeConfig;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The editor's jobs through the start: select, press Banner, commands in, draw calls and the config file out. */
class EditorTest {
    @TempDir
    Path gameDir;

    private static void assertDrawn(String drawn, String... lines) {
        for (String line : lines) {
            assertTrue(drawn.contains(line + "\n"), line + " in\n" + drawn);
        }
    }

    @Test
    void editorOpensWithTheSavedEntryOrDefaultsAndAPreview() throws Exception {
        String image = png(gameDir, "a.png", 301, 32);
        writeConfig(gameDir, "{\"banners\": [{\"address\": \"a.example\", \"source\": \"" + image + "\", \"offsetX\": 50, \"hideVanillaMotd\": false}]}");
        List<String> out = start(gameDir, "select 1\npress Banner\nwait 500\nrender\npress Cancel\nselect 2\npress Banner\nrender",
                "a.example", "b.example");
        assertDrawn(out.get(4), "widget \"Message of the day: Visible\" at 110,35 size 420x20 active",
                "widget \"" + image + "\" at 110,60 size 420x20 active",
                "widget \"Offset X: 50\" at 110,158 size 420x20 active", "widget \"Cancel\" at 374,332 size 100x20 active",
                "centered text \"Server Banner\" at 320,8 color FFFFFFFF", "text \"Preview\" at 170,248 color FF808080",
                "fill 170,260 to 471,292 color 8A000000");
        assertTrue(out.get(4).contains(" at 170,260 size 301x32 uv 0,0 region 301x32 of 301x32 color EBFFFFFF"), out.get(4));
        assertDrawn(out.get(8), "widget \"Message of the day: Hidden\" at 110,35 size 420x20 active",
                "widget \"\" at 110,60 size 420x20 active", "widget \"Offset X: 0\" at 110,158 size 420x20 active",
                "widget \"Animate: Off\" at 110,92 size 420x20 inactive");
        assertFalse(out.get(8).contains("texture"), out.get(8));
    }

    @Test
    void sourceFieldShowsLoadingThenThePreviewOrTheFailure() throws Exception {
        List<String> out = start(gameDir, "select 1\npress Banner\ntype " + png(gameDir, "a.png", 301, 32) + "\nrender\nwait 500\nrender\n"
                + "type\nrender\ntype " + gameDir.resolve("missing.png").toUri() + "\nrender\nwait 500\nrender", "a.example");
        assertDrawn(out.get(4), "centered text \"Loading image…\" at 320,230 color FF808080");
        assertFalse(out.get(4).contains("texture"), out.get(4));
        assertFalse(out.get(6).contains("centered text \"Loading"), out.get(6));
        assertTrue(out.get(6).contains(" at 170,260 size 301x32 uv 0,0 region 301x32 of 301x32 "), out.get(6));
        assertDrawn(out.get(8), "widget \"Animate: Off\" at 110,92 size 420x20 inactive");
        assertFalse(out.get(8).contains("at 320,230"), out.get(8));
        assertDrawn(out.get(12), "centered text \"The image could not be loaded\" at 320,230 color FFFF6666");
    }

    @Test
    void buttonsAndSlidersChangeTheEntry() throws Exception {
        String atlas = png(gameDir, "atlas.png", 301, 96);
        List<String> out = start(gameDir, "select 1\npress Banner\npress Message\npress Atlas\nrender\npress Atlas\npress Atlas\npress Atlas\n"
                + "type " + atlas + "\nwait 500\nslide FPS 0.5\nslide Offset X 0\nslide Offset Y 1\nslide Scale 1\npress Animate\nrender\n"
                + "press Animate\nrender\npress Atlas\nrender\npress Animate\nrender", "a.example");
        assertDrawn(out.get(5), "widget \"Message of the day: Visible\" at 110,35 size 420x20 active",
                "widget \"Atlas scale: 2x (frames 602×64)\" at 110,136 size 420x20 active");
        assertDrawn(out.get(16), "widget \"Animate: On\" at 110,92 size 420x20 active",
                "widget \"FPS: 16\" at 110,114 size 420x20 active", "widget \"Atlas scale: 1x (frames 301×32)\" at 110,136 size 420x20 active",
                "widget \"Offset X: -100\" at 110,158 size 420x20 inactive", "widget \"Offset Y: 100\" at 110,180 size 420x20 inactive",
                "widget \"Scale: 300%\" at 110,202 size 420x20 inactive",
                "centered text \"Animation: 3 frames at 16 fps, atlas scale 1x\" at 320,230 color FF808080");
        assertTrue(out.get(16).contains(" at 170,260 size 301x32 uv 0,0 region 301x32 of 301x96 "), out.get(16));
        assertDrawn(out.get(18), "widget \"Animate: Off\" at 110,92 size 420x20 active",
                "widget \"Offset X: -100\" at 110,158 size 420x20 active");
        assertDrawn(out.get(20), "widget \"Animate: Off\" at 110,92 size 420x20 inactive",
                "centered text \"The atlas width fits another atlas scale\" at 320,230 color FFFF6666");
        assertEquals(out.get(20), out.get(22));
    }

    @Test
    void saveReplacesTheEntryAndTheListDrawsIt() throws Exception {
        writeConfig(gameDir, "{\"banners\": [{\"address\": \"a.example:25565\", \"source\": \"file:/old.png\"}, {\"address\": \"b.example\"}]}");
        String image = png(gameDir, "a.png", 301, 32);
        List<String> out = start(gameDir, "select 1\npress Banner\ntype " + image + "\nslide Offset Y 0\npress Save\nrender\nwait 500\nrender",
                "A.Example");
        String saved = Files.readString(gameDir.resolve("config/serverbanner.json"));
        assertFalse(saved.contains("old.png"), saved);
        assertEquals(2, saved.split("\"address\"").length - 1, saved);
        assertTrue(saved.contains("\"address\": \"a.example:25565\",") && saved.contains("\"offsetY\": -100,")
                && saved.contains("\"source\": \"" + image + "\",") && saved.contains("\"address\": \"b.example\","), saved);
        assertTrue(out.get(8).contains(" at 170,34 size 301x32 uv 0,0 region 301x32 of 301x32 "), out.get(8));
        assertFalse(out.get(8).contains("Message of the day"), out.get(8));
    }

    @Test
    void deleteRemovesEveryEntryForTheAddress() throws Exception {
        String image = png(gameDir, "a.png", 301, 32);
        writeConfig(gameDir, "{\"targetAddresses\": [\"a.example\"], \"banners\": [{\"address\": \"a.example\", \"source\": \"" + image + "\"}, {\"address\": \"b.example\"},"
                + " {\"address\": \"A.EXAMPLE:1\", \"enabled\": false}]}");
        List<String> out = start(gameDir, "select 1\npress Banner\npress Delete\nrender", "a.example:25565");
        String saved = Files.readString(gameDir.resolve("config/serverbanner.json"));
        assertFalse(saved.toLowerCase().contains("a.example"), saved);
        assertTrue(saved.contains("\"address\": \"b.example\","), saved);
        assertDrawn(out.get(4), "text \"Message of the day\" at 205,46 color FF808080");
    }

    @Test
    void cancelLeavesTheFile() throws Exception {
        String before = "{\"banners\": [{\"address\": \"a.example\", \"offsetX\": 10}]}";
        writeConfig(gameDir, before);
        List<String> out = start(gameDir, "select 1\npress Banner\npress Message\nslide Offset X 1\npress Cancel\nrender", "a.example");
        assertEquals(before, Files.readString(gameDir.resolve("config/serverbanner.json")));
        assertDrawn(out.get(6), "widget \"Banner\" at 554,8 size 78x20 active");
    }
}
