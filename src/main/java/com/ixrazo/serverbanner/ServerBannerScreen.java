/*
 * Builds the per-server banner editor: a form whose buttons, text field and sliders write straight
 * into one banner entry, with a live preview drawn below them and Save, Delete and Done buttons
 * along the bottom. Images load asynchronously. refreshAnimationStatus therefore runs on init,
 * after each source or atlas change and on every rendered frame, turning the texture cache's state
 * into a status line and the animate button's enabled state. updateButtonMessages then rewrites
 * the labels and decides which controls are active. Save puts the entry into the config, writes
 * it, drops its cached texture and returns to the parent screen. Delete removes the server's entry
 * instead.
 */
package com.ixrazo.serverbanner;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;
import net.minecraft.class_642;

@Environment(EnvType.CLIENT)
public final class ServerBannerScreen extends class_437 {
	private final class_437 parent;
	private final class_642 server;
	/**
	 * The entry that every control edits, obtained from copyFor for the server's address; save
	 * hands this object to put.
	 */
	private final ServerBannerConfig.BannerEntry entry;
	private class_342 sourceField;
	private class_4185 motdButton;
	private class_4185 animateButton;
	private class_4185 atlasScaleButton;
	private class_357 fpsSlider;
	private class_357 offsetXSlider;
	private class_357 offsetYSlider;
	private class_357 scaleSlider;
	private class_2561 statusMessage = class_2561.method_43473();
	/**
	 * Grey with full alpha; errors switch it to 0xFFFF6666.
	 */
	private int statusColor = 0xFF808080;
	/**
	 * Y just below the scale slider, set in init; the status line and the preview are placed from
	 * it.
	 */
	private int controlsBottom;

	public ServerBannerScreen(class_437 parent, class_642 server) {
		super(class_2561.method_43471("serverbanner.screen.title"));
		this.parent = parent;
		this.server = server;
		this.entry = ServerBannerConfig.get().copyFor(server.field_3761);
		// Height is pinned to FIXED_HEIGHT here and again in onSourceChanged, updateButtonMessages
		// and save, so a stored height never changes the layout in this screen.
		this.entry.height = ServerBannerConfig.BannerEntry.FIXED_HEIGHT;
	}

	@Override
	protected void method_25426() {
		// Controls are at most 420 wide with 20 pixels of margin per side; on a 300-wide screen
		// fieldWidth is 260 and x is 20.
		int fieldWidth = Math.min(420, this.field_22789 - 40);
		int x = this.field_22789 / 2 - fieldWidth / 2;
		int y = 35;

		// Labels start empty and are filled by updateButtonMessages once all widgets exist.
		this.motdButton = this.method_37063(class_4185.method_46430(class_2561.method_43473(), button -> {
			this.entry.hideVanillaMotd = !this.entry.hideVanillaMotd;
			this.updateButtonMessages();
		}).method_46434(x, y, fieldWidth, 20).method_46431());
		y += 25;
		this.sourceField = this.method_37063(new class_342(this.field_22793, x, y, fieldWidth, 20,
				class_2561.method_43471("serverbanner.field.source")));
		// Accepts source strings of up to 1024 characters.
		this.sourceField.method_1880(1024);
		this.sourceField.method_1852(this.entry.imagePath());
		// The listener is attached after the initial text is set, so filling the field does not
		// run onSourceChanged and wipe the stored animation and frame settings.
		this.sourceField.method_1863(this::onSourceChanged);

		y += 32;
		this.animateButton = this.method_37063(class_4185.method_46430(class_2561.method_43473(), button -> this.toggleAnimation())
				.method_46434(x, y, fieldWidth, 20).method_46431());
		y += 22;
		// The starting position clamps the stored fps into range first, so an out-of-range value
		// puts the slider at one end.
		this.fpsSlider = this.method_37063(new class_357(x, y, fieldWidth, 20, class_2561.method_43473(), fpsToSliderValue(this.entry.clampedAnimationFps())) {
			{
				// Sets the label once at construction, because the message passed to the
				// constructor is empty.
				this.method_25346();
			}

			@Override
			protected void method_25346() {
				this.method_25355(class_2561.method_43469("serverbanner.slider.fps", ServerBannerScreen.this.entry.clampedAnimationFps()));
			}

			@Override
			protected void method_25344() {
				// Re-validates only while animated, so the fps shown in the status line follows
				// the slider.
				ServerBannerScreen.this.entry.animationFps = sliderValueToFps(this.field_22753);
				if (ServerBannerScreen.this.entry.isAnimated) {
					ServerBannerScreen.this.refreshAnimationStatus();
				}
			}
		});
		y += 22;
		this.atlasScaleButton = this.method_37063(class_4185.method_46430(class_2561.method_43473(), button -> this.cycleAtlasScale())
				.method_46434(x, y, fieldWidth, 20).method_46431());
		y += 22;
		// Offsets map the slider range [0, 1] onto [-100, 100]
		this.offsetXSlider = this.method_37063(new class_357(x, y, fieldWidth, 20, class_2561.method_43473(), (this.entry.offsetX + 100) / 200.0) {
			{
				this.method_25346();
			}

			@Override
			protected void method_25346() {
				this.method_25355(class_2561.method_43469("serverbanner.slider.offset_x", ServerBannerScreen.this.entry.offsetX));
			}

			@Override
			protected void method_25344() {
				// A slider value of 0.25 gives -100 + 50 = -50, and a stored offset of 30 starts
				// the slider at 0.65; the int cast truncates, so 0.999 gives 99.
				ServerBannerScreen.this.entry.offsetX = -100 + (int)(this.field_22753 * 200.0);
			}
		});
		y += 22;
		this.offsetYSlider = this.method_37063(new class_357(x, y, fieldWidth, 20, class_2561.method_43473(), (this.entry.offsetY + 100) / 200.0) {
			{
				this.method_25346();
			}

			@Override
			protected void method_25346() {
				this.method_25355(class_2561.method_43469("serverbanner.slider.offset_y", ServerBannerScreen.this.entry.offsetY));
			}

			@Override
			protected void method_25344() {
				ServerBannerScreen.this.entry.offsetY = -100 + (int)(this.field_22753 * 200.0);
			}
		});
		y += 22;
		// Scale covers 1.0 to 3.0, snapped to steps of 0.05
		this.scaleSlider = this.method_37063(new class_357(x, y, fieldWidth, 20, class_2561.method_43473(), (this.entry.clampedScale() - 1.0) / 2.0) {
			{
				this.method_25346();
			}

			@Override
			protected void method_25346() {
				// Shown as a percentage, so a scale of 2.0 reads 200.
				this.method_25355(class_2561.method_43469("serverbanner.slider.scale", Math.round(ServerBannerScreen.this.entry.clampedScale() * 100.0)));
			}

			@Override
			protected void method_25344() {
				double scale = 1.0 + this.field_22753 * 2.0;
				// A slider value of 0.51 gives 2.02; times 20 that is 40.4, which rounds to 40 and
				// is stored as 2.0.
				ServerBannerScreen.this.entry.scale = Math.round(scale * 20.0) / 20.0;
			}
		});
		// With the fixed steps above (start 35, then 25, 32 and six steps of 22), the scale slider
		// sits at 202 and this is 222.
		this.controlsBottom = y + 20;

		// Three 100-wide buttons centred with 4-pixel gaps, their left edges at centre -154, -50
		// and +54.
		int buttonY = this.field_22790 - 28;
		this.method_37063(class_4185.method_46430(class_2561.method_43471("serverbanner.button.save"), button -> this.save())
				.method_46434(this.field_22789 / 2 - 154, buttonY, 100, 20).method_46431());
		this.method_37063(class_4185.method_46430(class_2561.method_43471("serverbanner.button.delete"), button -> this.delete())
				.method_46434(this.field_22789 / 2 - 50, buttonY, 100, 20).method_46431());
		this.method_37063(class_4185.method_46430(class_5244.field_24335, button -> this.method_25419())
				.method_46434(this.field_22789 / 2 + 54, buttonY, 100, 20).method_46431());
		// Both calls must come after every widget exists, because they set labels and active flags
		// on the buttons and sliders.
		this.updateButtonMessages();
		this.refreshAnimationStatus();
	}

	private void onSourceChanged(String text) {
		this.entry.source = text;
		this.entry.imagePath = text;
		this.entry.disableAnimation();
		// Clears the frame geometry that belonged to the old image; animation is switched off
		// along with it.
		this.entry.frameWidth = 0;
		this.entry.frameHeight = 0;
		this.entry.frameCount = 1;
		this.entry.height = ServerBannerConfig.BannerEntry.FIXED_HEIGHT;
		// Blanks the status so refreshAnimationStatus starts fresh for the new source.
		this.statusMessage = class_2561.method_43473();
		this.updateButtonMessages();
		this.refreshAnimationStatus();
	}

	/**
	 * Turning animation off always succeeds. Turning it on needs a loaded texture that passes
	 * validateAnimationAtlas; otherwise the entry stays static and the status shows the error key
	 * in red or a loading notice.
	 */
	private void toggleAnimation() {
		if (this.entry.isAnimated) {
			this.entry.disableAnimation();
			this.statusMessage = class_2561.method_43471("serverbanner.status.animation_disabled");
			this.statusColor = 0xFF808080;
			this.updateButtonMessages();
			return;
		}

		var texture = ServerBannerTextureCache.getTexture(this.entry);
		if (texture != null) {
			String error = this.entry.validateAnimationAtlas(texture.width(), texture.height());
			if (error == null) {
				this.entry.isAnimated = true;
				this.entry.applyAnimationAtlas(texture.width(), texture.height());
				this.statusMessage = this.animationStatusMessage();
				this.statusColor = 0xFF808080;
			} else {
				this.statusMessage = class_2561.method_43471(error);
				this.statusColor = 0xFFFF6666;
			}
		} else {
			this.statusMessage = class_2561.method_43471("serverbanner.status.loading");
			this.statusColor = 0xFF808080;
		}
		this.updateButtonMessages();
	}

	/**
	 * Besides the labels, decides which controls can be used. While static, animate is enabled
	 * only if the loaded texture validates as an atlas, or, while the texture is still loading, if
	 * a path is set. While animated it stays enabled so it can be switched off.
	 */
	private void updateButtonMessages() {
		this.motdButton.method_25355(class_2561.method_43469("serverbanner.button.motd",
				this.entry.hideVanillaMotd ? class_2561.method_43471("serverbanner.value.hidden") : class_2561.method_43471("serverbanner.value.visible")));
		this.animateButton.method_25355(class_2561.method_43469("serverbanner.button.animate",
				this.entry.isAnimated ? class_2561.method_43471("serverbanner.value.on") : class_2561.method_43471("serverbanner.value.off")));
		this.atlasScaleButton.method_25355(class_2561.method_43469("serverbanner.button.atlas_scale",
				this.entry.clampedAtlasScale(),
				this.entry.selectedAtlasFrameWidth(),
				this.entry.selectedAtlasFrameHeight()));
		this.entry.height = ServerBannerConfig.BannerEntry.FIXED_HEIGHT;

		if (!this.entry.isAnimated) {
			var texture = ServerBannerTextureCache.getTexture(this.entry);
			if (texture != null) {
				String error = this.entry.validateAnimationAtlas(texture.width(), texture.height());
				this.animateButton.field_22763 = error == null;
			} else {
				this.animateButton.field_22763 = !this.entry.imagePath().isBlank();
			}
		} else {
			this.animateButton.field_22763 = true;
		}

		// Position and scale are fixed while an animation atlas is in use
		boolean positionControlsActive = !this.entry.isAnimated;
		this.offsetXSlider.field_22763 = positionControlsActive;
		this.offsetYSlider.field_22763 = positionControlsActive;
		this.scaleSlider.field_22763 = positionControlsActive;
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
		// Picks up textures that finished loading since the last frame
		this.refreshAnimationStatus();
		super.method_25394(context, mouseX, mouseY, deltaTicks);
		int previewWidth = this.previewContentWidth();
		int previewX = this.field_22789 / 2 - previewWidth / 2;
		// Title centred at y 8.
		context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 8, 0xFFFFFFFF);
		if (!this.statusMessage.getString().isBlank()) {
			context.method_27534(this.field_22793, this.statusMessage, this.field_22789 / 2, this.controlsBottom + 8, this.statusColor);
		}
		// The preview sits at least 28 below the controls and at 260 or lower, but keeps 100
		// pixels clear of the bottom: with controlsBottom 222 it is at 260, and on a 340-high
		// screen it moves up to 240.
		int previewY = Math.min(this.field_22790 - 100, Math.max(this.controlsBottom + 28, 260));
		context.method_27535(this.field_22793, class_2561.method_43471("serverbanner.preview"), previewX, previewY - 12, 0xFF808080);
		int h = this.entry.clampedHeight();
		// A one-pixel grey border around the preview area, sized from the entry's clamped height.
		context.method_25294(previewX - 1, previewY - 1, previewX + previewWidth + 1, previewY + h + 1, 0xFF555555);
		this.renderLivePreview(context, previewX, previewY, previewWidth);
	}

	private void renderLivePreview(class_332 context, int x, int y, int width) {
		// Draws the entry being edited, so each change shows before saving.
		ServerBannerRenderer.renderDirect(context, this.field_22793, this.entry, x, y, width);
	}

	/**
	 * Clamps fps into range and maps it onto [0, 1], with the minimum at 0 and the maximum at 1.
	 */
	private static double fpsToSliderValue(int fps) {
		int min = ServerBannerConfig.BannerEntry.MIN_ANIMATION_FPS;
		int max = ServerBannerConfig.BannerEntry.MAX_ANIMATION_FPS;
		return (double) (Math.max(min, Math.min(fps, max)) - min) / (max - min);
	}

	/**
	 * Inverse of fpsToSliderValue, rounded to the nearest whole fps; 0.5 lands at the midpoint of
	 * the range.
	 */
	private static int sliderValueToFps(double value) {
		int min = ServerBannerConfig.BannerEntry.MIN_ANIMATION_FPS;
		int max = ServerBannerConfig.BannerEntry.MAX_ANIMATION_FPS;
		return min + (int) Math.round(value * (max - min));
	}

	/**
	 * A blank path clears the status. A missing texture shows load failed or loading. A loaded
	 * texture that fails validation shows the error key in red and switches animation off. A valid
	 * texture re-applies the atlas layout while animated. updateButtonMessages at the end
	 * recomputes the animate button's active flag.
	 */
	private void refreshAnimationStatus() {
		if (this.entry.imagePath().isBlank()) {
			this.statusMessage = class_2561.method_43473();
			// Returns before updateButtonMessages, so the animate button stays disabled.
			this.animateButton.field_22763 = false;
			return;
		}

		ServerBannerTextureCache.TextureData texture = ServerBannerTextureCache.getTexture(this.entry);
		if (texture == null) {
			if (ServerBannerTextureCache.hasFailed(this.entry)) {
				this.statusMessage = class_2561.method_43471("serverbanner.status.load_failed");
				this.statusColor = 0xFFFF6666;
				this.animateButton.field_22763 = false;
			} else {
				this.statusMessage = class_2561.method_43471("serverbanner.status.loading");
				this.statusColor = 0xFF808080;
				this.animateButton.field_22763 = false;
			}
			this.updateButtonMessages();
			return;
		}

		String validationErrorKey = this.entry.validateAnimationAtlas(texture.width(), texture.height());
		if (validationErrorKey != null) {
			this.statusMessage = class_2561.method_43471(validationErrorKey);
			this.statusColor = 0xFFFF6666;
			if (this.entry.isAnimated) {
				this.entry.disableAnimation();
			}
			this.animateButton.field_22763 = false;
		} else {
			if (this.entry.isAnimated) {
				// Re-applied on every call, so changes to fps or atlas scale reach the preview.
				this.entry.applyAnimationAtlas(texture.width(), texture.height());
				this.statusMessage = this.animationStatusMessage();
				this.statusColor = 0xFF808080;
			} else if (!this.statusMessage.equals(class_2561.method_43471("serverbanner.status.animation_disabled"))) {
				// Clears what an earlier state showed, but keeps the notice that toggleAnimation set.
				this.statusMessage = class_2561.method_43473();
			}
			this.animateButton.field_22763 = true;
		}
		this.updateButtonMessages();
	}

	private int previewContentWidth() {
		// The preview is no wider than the server list content width, narrower on small screens,
		// and at least 1.
		return Math.max(1, Math.min(ServerBannerRenderer.SERVER_LIST_CONTENT_WIDTH, this.field_22789 - 40));
	}

	private void cycleAtlasScale() {
		// Steps up one scale and wraps from MAX_ATLAS_SCALE back to MIN_ATLAS_SCALE.
		int nextScale = this.entry.clampedAtlasScale() + 1;
		if (nextScale > ServerBannerConfig.BannerEntry.MAX_ATLAS_SCALE) {
			nextScale = ServerBannerConfig.BannerEntry.MIN_ATLAS_SCALE;
		}
		this.entry.atlasScale = nextScale;
		// Frame data and the current frame are reset so the atlas is laid out again at the new
		// scale.
		this.entry.frameWidth = 0;
		this.entry.frameHeight = 0;
		this.entry.frameCount = 1;
		this.entry.currentFrame = 0;
		this.refreshAnimationStatus();
		// The refresh returns early while the source is blank, so the label is updated here too.
		this.updateButtonMessages();
	}

	private class_2561 animationStatusMessage() {
		return class_2561.method_43469("serverbanner.status.animation_info",
				this.entry.frameCount,
				this.entry.clampedAnimationFps(),
				this.entry.clampedAtlasScale());
	}

	private void save() {
		this.entry.height = ServerBannerConfig.BannerEntry.FIXED_HEIGHT;
		ServerBannerConfig.get().put(this.entry);
		ServerBannerConfig.save();
		// Dropping the cached texture makes the next getTexture for this key start a fresh load.
		ServerBannerTextureCache.invalidate(this.entry.textureKey());
		this.method_25419();
	}

	private void delete() {
		// Removes by the server's address; the edited entry is discarded.
		ServerBannerConfig.get().remove(this.server.field_3761);
		ServerBannerConfig.save();
		ServerBannerTextureCache.invalidate(this.entry.textureKey());
		this.method_25419();
	}

	@Override
	public void method_25419() {
		// Returns to the screen that opened this one; Done, Save and Delete all end here.
		this.field_22787.method_1507(this.parent);
	}
}
