/*
 * Adds a button to the top right of the class_500 screen that opens a ServerBannerScreen for the
 * selected server entry. The button is created after method_25426 finishes and moved again after
 * method_48640. Its active flag is recomputed after method_20121. Each path reads the selection
 * through serverbanner$getSelectedServer, which inspects the shadowed field_3043 list. The press
 * handler checks the selection again, so a null server never reaches ServerBannerScreen.
 */
package com.ixrazo.serverbanner.mixin;

import com.ixrazo.serverbanner.ServerBannerScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_4267;
import net.minecraft.class_437;
import net.minecraft.class_500;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_500.class)
public abstract class MultiplayerScreenMixin extends class_437 {
    @Shadow
    protected class_4267 field_3043;

    /**
     * Stays null until serverbanner$addButton runs, which is why the other handlers test it before
     * use.
     */
    @Unique
    private class_4185 serverbanner$button;

    protected MultiplayerScreenMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void serverbanner$addButton(CallbackInfo ci) {
        // With field_22789 at 854, the button spans x 768 to 846, which leaves the same 8 pixel
        // margin on the right as on the top.
        serverbanner$button = this.method_37063(class_4185.method_46430(class_2561.method_43471("serverbanner.button.banner"), btn -> {
            class_642 server = this.serverbanner$getSelectedServer();
            if (server != null) {
                this.field_22787.method_1507(new ServerBannerScreen(this, server));
            }
        }).method_46434(this.field_22789 - 86, 8, 78, 20).method_46431());
        // Sets the active flag at creation, so the button starts disabled when nothing is selected
        // rather than waiting for method_20121.
        this.serverbanner$updateButton();
    }

    @Inject(method = "method_48640", at = @At("TAIL"))
    private void serverbanner$moveButton(CallbackInfo ci) {
        if (this.serverbanner$button != null) {
            // Repeats the numbers used at creation, so the button stays anchored to the current
            // field_22789 when method_48640 runs again.
            this.serverbanner$button.method_55444(78, 20, this.field_22789 - 86, 8);
        }
    }

    @Inject(method = "method_20121", at = @At("TAIL"))
    private void serverbanner$updateButtonState(CallbackInfo ci) {
        this.serverbanner$updateButton();
    }

    // The button is only active while a server entry is selected.
    @Unique
    private void serverbanner$updateButton() {
        if (this.serverbanner$button != null) {
            this.serverbanner$button.field_22763 = this.serverbanner$getSelectedServer() != null;
        }
    }

    // Returns the selected server, or null when nothing or a non-server entry is selected.
    @Unique
    private class_642 serverbanner$getSelectedServer() {
        // The shadowed list field can be null, and then no selection exists.
        if (this.field_3043 == null) {
            return null;
        }
        class_4267.class_504 entry = this.field_3043.method_25334();
        // A null entry also fails instanceof, so no separate null check is needed here.
        if (entry instanceof class_4267.class_4270 serverEntry) {
            return serverEntry.method_20133();
        }
        return null;
    }
}
