package com.ixrazo.serverbanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.fabricmc.loader.stub.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job through the start: the loader stand-in, the mixins applied, commands in, draw calls out. */
class StartTest {
    @TempDir
    Path gameDir;

    /** Runs the start with the commands; element 0 is what it printed before the first command, then one a command. */
    static List<String> start(Path gameDir, String commands, String... servers) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-DgameDir=" + gameDir, Launcher.class.getName()));
        command.addAll(List.of(servers));
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try (OutputStream input = process.getOutputStream()) {
            input.write((commands + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), output);
        return List.of(output.split("(?m)^> [^\n]*\n"));
    }

    static String writeConfig(Path gameDir, String json) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        return Files.writeString(gameDir.resolve("config/serverbanner.json"), json).toString();
    }

    static String png(Path dir, String name, int width, int height) throws Exception {
        File file = dir.resolve(name).toFile();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.toURI().toString();
    }

    @Test
    void startWritesMissingConfigAndReadsASanitizedOne() throws Exception {
        start(gameDir, "");
        assertTrue(Files.readString(gameDir.resolve("config/serverbanner.json")).contains("\"address\": \"play.banner-host.example\""));
        writeConfig(gameDir, "{\"banners\": [");
        start(gameDir, "");

        writeConfig(gameDir, "{\"banners\": [null, {\"address\": \"a.example\", \"source\": \"" + png(gameDir, "a.png", 301, 32)
                + "\", \"drawBannerText\": true, \"bannerText\": null, \"subtitle\": \"Sub\"}]}");
        String drawn = start(gameDir, "render\nwait 500\nrender", "a.example").get(3);
        assertTrue(drawn.contains("centered text \"Sub\" at 320,56 color FFFFFFFF"), drawn);
    }

    @Test
    void bannerButtonFollowsSelectionAndResize() throws Exception {
        List<String> out = start(gameDir, "render\nselect 1\nrender\nresize 800 400\nrender", "a.example");
        assertTrue(out.get(1).contains("widget \"Banner\" at 554,8 size 78x20 inactive"), out.get(1));
        assertTrue(out.get(3).contains("widget \"Banner\" at 554,8 size 78x20 active"), out.get(3));
        assertTrue(out.get(5).contains("widget \"Banner\" at 714,8 size 78x20 active"), out.get(5));
    }

    @Test
    void matchingServerGetsItsBannerAndLosesItsMotd() throws Exception {
        String image = png(gameDir, "wide.png", 602, 128);
        writeConfig(gameDir, "{\"banners\": [{\"address\": \"a.example\", \"source\": \"" + image + "\", \"offsetX\": 50, \"scale\": 2.0,"
                + " \"opacity\": 128, \"drawBannerText\": true, \"bannerText\": \"Welcome\"},"
                + " {\"address\": \"c.example\", \"source\": \"" + image + "\", \"hideVanillaMotd\": false}]}");
        List<String> out = start(gameDir, "render\nwait 500\nrender", "A.Example:25565", "b.example", "c.example");
        assertFalse(out.get(1).contains("texture"), out.get(1));
        String drawn = out.get(3);
        assertTrue(drawn.startsWith("fill 170,34 to 471,66 color 8A000000\ntexture serverbanner:dynamic/banner_"), drawn);
        assertTrue(drawn.contains(" at 170,34 size 301x32 uv 225,48 region 301x32 of 602x128 color 80FFFFFF\n"
                + "centered text \"Welcome\" at 320,45 color FFC05CFF\ntext \"A.Example:25565\" at 205,35 color FFFFFFFF\n"
                + "text \"b.example\""), drawn);
        assertTrue(drawn.contains("text \"Message of the day\" at 205,82"), drawn);
        assertTrue(drawn.contains("fill 170,106 to 471,138"), drawn);
        assertTrue(drawn.contains("text \"Message of the day\" at 205,118"), drawn);
        assertFalse(drawn.contains("text \"Message of the day\" at 205,46"), drawn);
    }

    @Test
    void validAtlasAnimatesWithTimeAndAnInvalidOneIsDrawnStatic() throws Exception {
        writeConfig(gameDir, "{\"banners\": [{\"address\": \"a.example\", \"source\": \"" + png(gameDir, "atlas.png", 301, 96)
                + "\", \"isAnimated\": true, \"animationFps\": 2}, {\"address\": \"b.example\", \"source\": \""
                + png(gameDir, "odd.png", 301, 40) + "\", \"isAnimated\": true}]}");
        List<String> out = start(gameDir, "render\nwait 500\nrender\nwait 600\nrender", "a.example", "b.example");
        assertTrue(out.get(3).contains(" at 170,34 size 301x32 uv 0,0 region 301x32 of 301x96 "), out.get(3));
        assertTrue(out.get(5).contains(" at 170,34 size 301x32 uv 0,32 region 301x32 of 301x96 "), out.get(5));
        assertTrue(out.get(5).contains(" at 170,70 size 301x32 uv 0,4 region 301x32 of 301x40 "), out.get(5));
    }

    @Test
    void imageThatCannotLoadDrawsNothing() throws Exception {
        writeConfig(gameDir, "{\"banners\": [{\"address\": \"a.example\", \"source\": \"" + gameDir.resolve("missing.png").toUri()
                + "\"}, {\"address\": \"b.example\", \"source\": \"not a url\"}, {\"address\": \"c.example\", \"source\": \""
                + Files.writeString(gameDir.resolve("text.png"), "not an image").toUri() + "\"}]}");
        List<String> out = start(gameDir, "render\nwait 500\nrender\nselect 3\nrender", "a.example", "b.example", "c.example");
        assertFalse(out.get(3).contains("fill") || out.get(3).contains("texture"), out.get(3));
        assertTrue(out.get(5).contains("text \"c.example\" at 205,107"), out.get(5));
        assertTrue(out.get(5).contains("widget \"Banner\" at 554,8 size 78x20 active"), out.get(5));
    }
}
