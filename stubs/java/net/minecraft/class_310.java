// Stand-in for the game (the host, not served here): only the members the mod calls, plus what runs them.
package net.minecraft;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The client: the current screen, the tasks queued for the client thread, and the textures.
 * main opens the multiplayer screen with the servers named as arguments, then runs one command a
 * line from standard input: select N, press LABEL, type TEXT, slide LABEL VALUE, resize WIDTH
 * HEIGHT, render, wait MILLISECONDS (then the queued tasks run), quit. A label's start is enough.
 */
public class class_310 {
    private static class_310 instance;

    public final class_327 field_1772 = new class_327();
    private final class_1060 textureManager = new class_1060();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    class_437 screen;
    int width;
    int height;

    class_310(int width, int height) {
        this.width = width;
        this.height = height;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public void method_1507(class_437 screen) {
        this.screen = screen;
        if (screen != null) {
            screen.open(this, width, height);
        }
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        class_310 client = new class_310(640, 360);
        client.method_1507(new class_500(Arrays.stream(args).map(class_642::new).toList()));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            if (line.isBlank()) {
                continue;
            }
            String[] words = line.trim().split(" ", 2);
            if (words[0].equals("quit")) {
                return;
            }
            System.out.println("> " + line.trim());
            client.command(words[0], words.length > 1 ? words[1] : "");
        }
    }

    private void command(String command, String argument) throws InterruptedException {
        switch (command) {
            case "select" -> {
                if (screen instanceof class_500 multiplayer) {
                    multiplayer.method_20121(multiplayer.field_3043.entries.get(Integer.parseInt(argument) - 1));
                }
            }
            case "press" -> {
                class_4185 button = widget(class_4185.class, argument);
                if (button != null) {
                    button.press();
                }
            }
            case "type" -> {
                class_342 field = widget(class_342.class, "");
                if (field != null) {
                    field.method_1852(argument);
                }
            }
            case "slide" -> {
                int space = argument.lastIndexOf(' ');
                class_357 slider = widget(class_357.class, argument.substring(0, space));
                if (slider != null) {
                    slider.slide(Double.parseDouble(argument.substring(space + 1)));
                }
            }
            case "resize" -> {
                String[] size = argument.split(" ");
                width = Integer.parseInt(size[0]);
                height = Integer.parseInt(size[1]);
                screen.resize(width, height);
            }
            case "render" -> screen.method_25394(new class_332(), 0, 0, 0.0F);
            case "wait" -> {
                Thread.sleep(Long.parseLong(argument));
                runTasks();
            }
            default -> System.out.println("unknown command: " + command);
        }
    }

    /** The first widget of the type whose label starts with the given text; null if none or inactive. */
    private <T extends class_339> T widget(Class<T> type, String label) {
        for (class_339 widget : screen.widgets) {
            if (type.isInstance(widget) && widget.label().startsWith(label)) {
                return widget.field_22763 ? type.cast(widget) : null;
            }
        }
        return null;
    }

    private void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }
}
