// Stand-in for the game (the host, not served here): only the members the mod calls, plus what runs them.
package net.minecraft;

import java.util.List;

/** The multiplayer screen: the server list, then its widgets. */
public class class_500 extends class_437 {
    protected class_4267 field_3043;
    private final List<class_642> servers;

    public class_500(List<class_642> servers) {
        super(class_2561.method_43473());
        this.servers = servers;
    }

    @Override
    protected void method_25426() {
        if (field_3043 == null) {
            field_3043 = new class_4267(servers);
        }
    }

    @Override
    protected void method_48640() {
    }

    public void method_20121(class_4267.class_504 entry) {
        field_3043.selected = entry;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        field_3043.render(context, field_22789);
        super.method_25394(context, mouseX, mouseY, deltaTicks);
    }
}
