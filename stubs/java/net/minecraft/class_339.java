// Stand-in for the game (the host, not served here): only the members the mod calls, plus what runs them.
package net.minecraft;

/** The common widget base: position, size, label and whether it takes input. */
public abstract class class_339 {
    public boolean field_22763 = true;
    int x;
    int y;
    int width;
    int height;
    private class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.method_55444(width, height, x, y);
        this.message = message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public void method_55444(int width, int height, int x, int y) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    String label() {
        return message.getString();
    }
}
