// Stand-in for the game (the host, not served here): only the members the mod calls, plus what runs them.
package net.minecraft;

/** The render pipelines; the stand-in has no renderer, so a pipeline is its name. */
public final class class_10799 {
    public static final Object field_56883 = "gui_textured";

    private class_10799() {
    }
}
