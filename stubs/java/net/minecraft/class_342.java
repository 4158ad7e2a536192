// Stand-in for the game (the host, not served here): only the members the mod calls, plus what runs them.
package net.minecraft;

import java.util.function.Consumer;

/** A text field; its changed listener runs when its text changes. Its label is its text. */
public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
    }

    public void method_1852(String text) {
        String limited = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (!limited.equals(this.text)) {
            this.text = limited;
            if (changedListener != null) {
                changedListener.accept(limited);
            }
        }
    }

    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    @Override
    String label() {
        return text;
    }
}
