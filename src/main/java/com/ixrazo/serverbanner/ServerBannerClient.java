/*
 * Client initializer whose only work is to load the banner configuration through
 * ServerBannerConfig.load() at client start, so later lookups see the file's settings.
 */
package com.ixrazo.serverbanner;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public final class ServerBannerClient implements ClientModInitializer {
    public static final String MOD_ID = "serverbanner";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitializeClient() {
        ServerBannerConfig.load();
    }
}
