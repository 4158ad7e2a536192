// Stand-in for the game (the host, not served here): only the members the mod calls, plus what runs them.
package net.minecraft;

/** A slider over 0 to 1; a change applies the value, then updates the label. */
public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    void slide(double value) {
        double clamped = Math.max(0.0, Math.min(value, 1.0));
        if (clamped != field_22753) {
            field_22753 = clamped;
            method_25344();
        }
        method_25346();
    }
}
