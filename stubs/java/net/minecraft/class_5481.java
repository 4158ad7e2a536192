// Stand-in for the game (the host, not served here): only the members the mod calls, plus what runs them.
package net.minecraft;

/** Text ready to draw. */
public interface class_5481 {
    String text();
}
