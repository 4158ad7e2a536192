// Stand-in for the game (the host, not served here): only the members the mod calls, plus what runs them.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** The texture manager: keeps each registered texture under its identifier. */
public class class_1060 {
    final Map<String, class_1043> textures = new HashMap<>();

    public void method_4616(class_2960 id, class_1043 texture) {
        textures.put(id.toString(), texture);
    }
}
