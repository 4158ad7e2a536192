/*
 * Draws a configured banner into a server-list row. render() finds the enabled entry for the
 * server's field_3761 address, then renderDirect() fetches the texture from
 * ServerBannerTextureCache, paints the area, draws either the current frame of an animation atlas
 * or a cover-cropped static image, and adds optional text. Animation timing lives in a shared
 * concurrent map of playback states, and each animated draw writes frame fields back onto the
 * entry it was given.
 */
package com.ixrazo.serverbanner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.ixrazo.serverbanner.ServerBannerConfig.BannerEntry;
import com.ixrazo.serverbanner.ServerBannerTextureCache.TextureData;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_642;

@Environment(EnvType.CLIENT)
public final class ServerBannerRenderer {
    public static final int SERVER_LIST_ROW_WIDTH = 305;
    public static final int SERVER_LIST_CONTENT_WIDTH = BannerEntry.VANILLA_SERVER_LIST_CONTENT_WIDTH;

    /**
     * One playback state per key, shared by every row drawing the same texture at the same fps and
     * frame geometry; computeIfAbsent on a ConcurrentHashMap creates at most one state per key.
     */
    private static final Map<String, PlaybackState> ANIMATIONS = new ConcurrentHashMap<>();
    private static final long NANOS_PER_SECOND = 1_000_000_000L;

    private ServerBannerRenderer() {
    }

    public static void render(class_332 context, class_327 textRenderer, class_642 server, int contentX, int contentY, int contentWidth) {
        BannerEntry banner = ServerBannerConfig.get().find(server.field_3761);
        if (banner != null) {
            renderDirect(context, textRenderer, banner, contentX, contentY, contentWidth);
        }
    }

    /**
     * Width is capped at SERVER_LIST_CONTENT_WIDTH, so a 305-wide row draws 301 wide, and height
     * comes from clampedHeight(), between 1 and 64. Nothing at all is drawn when the width is not
     * positive or the cache returns no texture.
     */
    public static void renderDirect(class_332 context, class_327 textRenderer, BannerEntry banner, int contentX, int contentY, int contentWidth) {
        int width = Math.min(contentWidth, SERVER_LIST_CONTENT_WIDTH);
        int height = banner.clampedHeight();
        if (width <= 0) {
            return;
        }

        TextureData texture = ServerBannerTextureCache.getTexture(banner);
        if (texture == null) {
            return;
        }

        // Drawn before the image, so the image and text are layered over it.
        context.method_25294(contentX, contentY, contentX + width, contentY + height, 0x8A000000);

        if (height > 0) {
            boolean rendered = false;
            // Animation is tried first; when the texture does not fit the selected atlas,
            // drawAnimatedImage() returns false and the same texture is drawn as a static image
            // instead.
            if (banner.isAnimated) {
                rendered = drawAnimatedImage(context, banner, texture, contentX, contentY, width, height);
            }
            if (!rendered) {
                drawStaticImage(context, banner, texture, contentX, contentY, width, height, width);
            }
        }

        if (banner.drawBannerText) {
            drawBannerText(context, textRenderer, banner, contentX, contentY, width, height);
        }
    }

    /**
     * True only when an enabled entry matches, its hideVanillaMotd is set and it has a non-blank
     * image path; whether the texture loaded is not checked.
     */
    public static boolean shouldHideVanillaMotd(class_642 server) {
        BannerEntry banner = ServerBannerConfig.get().find(server.field_3761);
        return banner != null && banner.hideVanillaMotd && !banner.imagePath().isBlank();
    }

    private static void drawStaticImage(
            class_332 context,
            BannerEntry banner,
            TextureData texture,
            int x,
            int y,
            int width,
            int height,
            int layoutWidth
    ) {
        drawCoverImage(
                context,
                banner,
                texture,
                x,
                y,
                width,
                height,
                layoutWidth,
                0,
                0,
                texture.width(),
                texture.height(),
                banner.offsetX,
                banner.offsetY,
                banner.clampedScale(),
                false
        );
    }

    /**
     * Stretches the current frame over the full banner area, without the cover crop, offsets or
     * scale used for static images, and on success rewrites the entry's frame fields. With
     * atlasScale 2 and frame 3, the source row starts at v = 3 times 64 = 192.
     */
    private static boolean drawAnimatedImage(
            class_332 context,
            BannerEntry banner,
            TextureData texture,
            int x,
            int y,
            int width,
            int height
    ) {
        String validationError = banner.validateAnimationAtlas(texture.width(), texture.height());
        if (validationError != null) {
            return false;
        }

        banner.applyAnimationAtlas(texture.width(), texture.height());
        int frame = nextFrame(banner);
        int frameV = frame * banner.frameHeight;
        drawTextureRegion(context, banner, texture, x, y, width, height, 0, frameV, banner.frameWidth, banner.frameHeight);
        return true;
    }

    /**
     * Cover-crops the source to the target's aspect ratio, shrinks that window by scale and pans
     * it with the offsets. A 1000 by 100 texture into 301 by 32 is wider (aspect 10 against
     * 9.40625), so the window is 941 by 100; at scale 1 with offsetX 0, maxScrollX is 59 and drawU
     * is 29. forceTopAligned centres horizontally, pins to the top and ignores the offsets;
     * drawStaticImage passes false.
     */
    private static void drawCoverImage(
            class_332 context,
            BannerEntry banner,
            TextureData texture,
            int x,
            int y,
            int width,
            int height,
            int layoutWidth,
            int sourceU,
            int sourceV,
            int sourceWidth,
            int sourceHeight,
            int offsetX,
            int offsetY,
            double scale,
            boolean forceTopAligned
    ) {
        float imageAspect = (float) sourceWidth / (float) sourceHeight;
        float targetAspect = (float) layoutWidth / (float) height;
        int drawUW = sourceWidth;
        int drawVH = sourceHeight;
        if (imageAspect > targetAspect) {
            drawUW = Math.max(1, Math.round(sourceHeight * targetAspect));
        } else {
            drawVH = Math.max(1, Math.round(sourceWidth / targetAspect));
        }

        // At scale 2 the 941 by 100 window becomes 470 by 50; both sizes stay between 1 and the
        // source size.
        drawUW = Math.max(1, Math.min(sourceWidth, (int) (drawUW / scale)));
        drawVH = Math.max(1, Math.min(sourceHeight, (int) (drawVH / scale)));

        int maxScrollX = sourceWidth - drawUW;
        int maxScrollY = sourceHeight - drawVH;
        int drawU = sourceU + (forceTopAligned ? maxScrollX / 2 : scroll(maxScrollX, offsetX));
        int drawV = sourceV + (forceTopAligned ? 0 : scroll(maxScrollY, offsetY));

        drawTextureRegion(
                context,
                banner,
                texture,
                x,
                y,
                width,
                height,
                drawU,
                drawV,
                drawUW,
                drawVH
        );
    }

    /**
     * Advances by elapsed System.nanoTime, so speed does not depend on how often the row is drawn.
     * At 30 fps a frame lasts 33,333,333 ns; 100 ms after the last step three frames advance and
     * the timestamp moves 99,999,999 ns, so the leftover carries into the next call.
     */
    private static int nextFrame(BannerEntry banner) {
        if (banner.frameCount <= 1) {
            banner.currentFrame = 0;
            return 0;
        }

        int fps = banner.clampedAnimationFps();
        long frameNanos = NANOS_PER_SECOND / fps;
        long now = System.nanoTime();
        // fps, frame size and frameCount are part of the key, so changing any of them starts a new
        // state, and the stored index stays below the frameCount the modulo uses.
        String key = banner.textureKey()
                + "|" + fps
                + "|" + banner.frameWidth + "x" + banner.frameHeight
                + "|" + banner.frameCount;

        // A new state starts from the entry's own currentFrame, wrapped into range, with its clock
        // at now.
        PlaybackState state = ANIMATIONS.computeIfAbsent(key, ignored -> new PlaybackState(
                Math.floorMod(banner.currentFrame, banner.frameCount),
                now
        ));

        // Locking the state makes the frame and timestamp update a single step when several
        // callers share one key.
        synchronized (state) {
            long elapsed = now - state.lastFrameNanos;
            if (elapsed >= frameNanos) {
                // Capping before the int cast keeps a very long gap from turning into a negative
                // step count.
                int steps = (int) Math.min(Integer.MAX_VALUE, elapsed / frameNanos);
                state.currentFrame = (state.currentFrame + steps) % banner.frameCount;
                state.lastFrameNanos += steps * frameNanos;
            }

            banner.currentFrame = state.currentFrame;
            return state.currentFrame;
        }
    }

    /**
     * Passes the destination rectangle, the source region and the full texture size, with
     * 0x00FFFFFF carrying the clamped opacity in its top byte; opacity 235 gives 0xEBFFFFFF.
     */
    private static void drawTextureRegion(
            class_332 context,
            BannerEntry banner,
            TextureData texture,
            int x,
            int y,
            int width,
            int height,
            int u,
            int v,
            int regionWidth,
            int regionHeight
    ) {
        context.method_25293(
                class_10799.field_56883,
                texture.id(),
                x,
                y,
                u,
                v,
                width,
                height,
                regionWidth,
                regionHeight,
                texture.width(),
                texture.height(),
                withAlpha(0x00FFFFFF, banner.clampedOpacity())
        );
    }

    /**
     * Maps an offset from -100 to 100 onto 0 to maxScroll: -100 gives 0, 0 gives half and 100
     * gives maxScroll, with outside values clamped first, so 250 acts as 100.
     */
    private static int scroll(int maxScroll, int offset) {
        if (maxScroll <= 0) {
            return 0;
        }

        int clampedOffset = Math.max(-100, Math.min(offset, 100));
        return (int) (((clampedOffset + 100) / 200.0) * maxScroll);
    }

    /**
     * Expects non-null bannerText and subtitle, which sanitize() ensures for stored entries. Both
     * lines use the row's horizontal midpoint; the title sits at y plus max(7, height / 2 - 5), 11
     * for height 32, and the subtitle needs height 24 or more and sits at y + height - 10.
     */
    private static void drawBannerText(class_332 context, class_327 textRenderer, BannerEntry banner, int x, int y, int width, int height) {
        int centerX = x + width / 2;
        String title = banner.bannerText.trim();
        String subtitle = banner.subtitle.trim();

        if (!title.isEmpty()) {
            int titleY = y + Math.max(7, height / 2 - 5);
            context.method_25300(textRenderer, title, centerX, titleY, 0xFFC05CFF);
        }

        if (!subtitle.isEmpty() && height >= 24) {
            context.method_25300(textRenderer, subtitle, centerX, y + height - 10, 0xFFFFFFFF);
        }
    }

    private static int withAlpha(int rgb, int alpha) {
        return (alpha << 24) | (rgb & 0x00FFFFFF);
    }

    @Environment(EnvType.CLIENT)
    private static final class PlaybackState {
        private int currentFrame;
        private long lastFrameNanos;

        private PlaybackState(int currentFrame, long lastFrameNanos) {
            this.currentFrame = currentFrame;
            this.lastFrameNanos = lastFrameNanos;
        }
    }
}
