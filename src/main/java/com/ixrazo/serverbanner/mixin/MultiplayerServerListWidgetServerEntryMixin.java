/*
 * Draws a server banner for each server list entry and can hide the entry's vanilla MOTD text. At
 * the start of method_25343 it passes the entry's class_642 and the results of method_73380,
 * method_73382 and method_73387 to ServerBannerRenderer.render. It then routes the entry's
 * matching text draw calls through ServerBannerRenderer.shouldHideVanillaMotd.
 */
package com.ixrazo.serverbanner.mixin;

import com.ixrazo.serverbanner.ServerBannerRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4267;
import net.minecraft.class_5481;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_4267.class_4270.class)
public abstract class MultiplayerServerListWidgetServerEntryMixin extends class_4267.class_504 {
    @Shadow
    @Final
    private class_642 field_19120;

    /**
     * Injecting at HEAD draws the banner before anything else in method_25343, so later draws in
     * that method land on top of it.
     */
    @Inject(method = "method_25343", at = @At("HEAD"))
    private void serverbanner$drawBanner(class_332 context, int mouseX, int mouseY, boolean hovered, float deltaTicks, CallbackInfo ci) {
        // field_19120 is this entry's own class_642, so each entry renders and decides for itself.
        ServerBannerRenderer.render(context, class_310.method_1551().field_1772, this.field_19120, this.method_73380(), this.method_73382(), this.method_73387());
    }

    // Suppresses the vanilla MOTD text when the banner replaces it.
    @Redirect(
            method = "method_25343",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_332;method_35720(Lnet/minecraft/class_327;Lnet/minecraft/class_5481;III)V"
            )
    )
    private void serverbanner$skipVanillaMotd(class_332 context, class_327 textRenderer, class_5481 text, int x, int y, int color) {
        // With no ordinal given, the redirect covers every call with this exact descriptor inside
        // method_25343, so each such text draw is skipped when hiding applies.
        if (!ServerBannerRenderer.shouldHideVanillaMotd(this.field_19120)) {
            context.method_35720(textRenderer, text, x, y, color);
        }
    }

}
