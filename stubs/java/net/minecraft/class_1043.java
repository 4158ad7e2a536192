// Stand-in for the game (the host, not served here): only the members the mod calls, plus what runs them.
package net.minecraft;

import java.util.function.Supplier;

/** A texture backed by a decoded image. */
public class class_1043 {
    final Supplier<String> name;
    final class_1011 image;

    public class_1043(Supplier<String> name, class_1011 image) {
        this.name = name;
        this.image = image;
    }
}
