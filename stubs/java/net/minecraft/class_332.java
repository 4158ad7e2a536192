// Stand-in for the game (the host, not served here): only the members the mod calls, plus what runs them.
package net.minecraft;

/** The draw context. There is no renderer: each draw call prints one line. */
public class class_332 {
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        print("fill %d,%d to %d,%d color %08X", x1, y1, x2, y2, color);
    }

    public void method_25293(Object pipeline, class_2960 texture, int x, int y, int u, int v, int width, int height,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
        print("texture %s at %d,%d size %dx%d uv %d,%d region %dx%d of %dx%d color %08X",
                texture, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight, color);
    }

    /**
     * Prints centerX unchanged, while the game's draw context subtracts half the text width to
     * centre the text.
     */
    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        print("centered text \"%s\" at %d,%d color %08X", text, centerX, y, color);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_25300(textRenderer, text.getString(), centerX, y, color);
    }

    public void method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        text(text.getString(), x, y, color);
    }

    public void method_35720(class_327 textRenderer, class_5481 text, int x, int y, int color) {
        text(text.text(), x, y, color);
    }

    void text(String text, int x, int y, int color) {
        print("text \"%s\" at %d,%d color %08X", text, x, y, color);
    }

    void widget(class_339 widget) {
        print("widget \"%s\" at %d,%d size %dx%d %s", widget.label(), widget.x, widget.y, widget.width, widget.height,
                widget.field_22763 ? "active" : "inactive");
    }

    private static void print(String format, Object... args) {
        System.out.println(String.format(format, args));
    }
}
