// Stand-in for the game (the host, not served here): only the members the mod calls, plus what runs them.
package net.minecraft;

/** The text renderer; the stand-in draws text by printing it, so it holds nothing. */
public class class_327 {
}
