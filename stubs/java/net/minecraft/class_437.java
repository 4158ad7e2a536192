// Stand-in for the game (the host, not served here): only the members the mod calls, plus what runs them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** A screen: a title and the widgets its init adds, drawn in order. */
public abstract class class_437 {
    protected final class_2561 field_22785;
    public int field_22789;
    public int field_22790;
    protected class_310 field_22787;
    protected class_327 field_22793;
    final List<class_339> widgets = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    protected void method_25426() {
    }

    protected void method_48640() {
    }

    protected <T extends class_339> T method_37063(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        widgets.forEach(context::widget);
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    void open(class_310 client, int width, int height) {
        widgets.clear();
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_25426();
    }

    void resize(int width, int height) {
        field_22789 = width;
        field_22790 = height;
        method_48640();
    }
}
