// Stand-in for the game (the host, not served here): only the members the mod calls, plus what runs them.
package net.minecraft;

import java.util.List;

/** The server list: one entry a server, rows 36 high from y 32, a 305-wide row centred. */
public class class_4267 {
    final List<class_504> entries;
    class_504 selected;

    class_4267(List<class_642> servers) {
        this.entries = servers.stream().<class_504>map(class_4270::new).toList();
    }

    public class_504 method_25334() {
        return selected;
    }

    void render(class_332 context, int screenWidth) {
        for (int i = 0; i < entries.size(); i++) {
            class_504 entry = entries.get(i);
            entry.x = screenWidth / 2 - 305 / 2 + 2;
            entry.y = 32 + i * 36 + 2;
            entry.width = 301;
            entry.method_25343(context, 0, 0, false, 0.0F);
        }
    }

    public abstract static class class_504 {
        int x;
        int y;
        int width;

        public int method_73380() {
            return x;
        }

        public int method_73382() {
            return y;
        }

        public int method_73387() {
            return width;
        }

        public abstract void method_25343(class_332 context, int mouseX, int mouseY, boolean hovered, float deltaTicks);
    }

    /** Draws the server's name, then its message of the day. */
    public static class class_4270 extends class_504 {
        private final class_642 field_19120;

        class_4270(class_642 server) {
            this.field_19120 = server;
        }

        public class_642 method_20133() {
            return field_19120;
        }

        @Override
        public void method_25343(class_332 context, int mouseX, int mouseY, boolean hovered, float deltaTicks) {
            context.text(field_19120.field_3761, x + 35, y + 1, 0xFFFFFFFF);
            context.method_35720(class_310.method_1551().field_1772, () -> "Message of the day", x + 35, y + 12, 0xFF808080);
        }
    }
}
