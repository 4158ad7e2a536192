/*
 * Loads banner images from their source URL off the client thread and registers each one as a
 * dynamic texture, keyed by the entry's textureKey. getTexture starts at most one load per key
 * through computeIfAbsent and returns null until that load finishes. The worker and client threads
 * write a shared State whose volatile fields render code reads. A failed load stays cached as
 * failed, so no retry happens until invalidate removes the key, as the banner screen's save and
 * delete do.
 */
package com.ixrazo.serverbanner;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class ServerBannerTextureCache {
	/**
	 * One State per texture key; a concurrent map because loads complete on other threads.
	 */
	private static final Map<String, State> CACHE = new ConcurrentHashMap<>();

	private ServerBannerTextureCache() {
	}

	/**
	 * Returns null for a blank path, while loading and after a failure; callers such as the banner
	 * screen poll it every frame.
	 */
	public static TextureData getTexture(ServerBannerConfig.BannerEntry banner) {
		if (banner.imagePath().isBlank()) {
			return null;
		}
		String key = banner.textureKey();
		State state = CACHE.computeIfAbsent(key, ignored -> {
			State created = new State();
			// Runs inside computeIfAbsent, so two callers asking for the same key start only one
			// load.
			loadAsync(created, key, banner.copy());
			return created;
		});
		return state.texture;
	}

	public static void invalidate(String key) {
		CACHE.remove(key);
	}

	/**
	 * False both while loading and when no load has been started.
	 */
	public static boolean hasFailed(ServerBannerConfig.BannerEntry banner) {
		State state = CACHE.get(banner.textureKey());
		return state != null && state.failed;
	}

	private static void loadAsync(State state, String key, ServerBannerConfig.BannerEntry banner) {
		state.loading = true;
		// loadImage runs on the common pool; any exception it throws, including the wrapped
		// IOException, arrives here as throwable.
		CompletableFuture.supplyAsync(() -> loadImage(banner)).whenComplete((loaded, throwable) -> {
			if (throwable != null) {
				state.loading = false;
				state.failed = true;
				ServerBannerClient.LOGGER.warn("Failed to load banner {}", key, throwable);
				return;
			}
			// Texture registration has to happen on the client thread
			class_310.method_1551().execute(() -> {
				// The hex SHA-1 of the key keeps the identifier path to lowercase letters and
				// digits.
				class_2960 id = class_2960.method_60655(ServerBannerClient.MOD_ID, "dynamic/banner_" + sha1(key));
				class_310.method_1551().method_1531()
						.method_4616(id, new class_1043(() -> "Server banner " + banner.address, loaded.image()));
				state.texture = new TextureData(id, loaded.width(), loaded.height());
				state.loading = false;
			});
		});
	}

	private static LoadedImage loadImage(ServerBannerConfig.BannerEntry banner) {
		try {
			return loadUrl(banner.imagePath());
		} catch (IOException exception) {
			// Rewrapped as unchecked because the supplier given to supplyAsync cannot throw
			// IOException.
			throw new IllegalStateException(exception);
		}
	}

	private static LoadedImage loadUrl(String source) throws IOException {
		// Malformed sources fail here, in URI.create or toURL, and end up as a failed load.
		URLConnection connection = URI.create(source.trim()).toURL().openConnection();
		// Five seconds to connect, ten seconds between reads.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		connection.setRequestProperty("User-Agent",
				"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.0.0 Safari/537.36");
		try (InputStream stream = connection.getInputStream()) {
			return read(stream);
		}
	}

	private static LoadedImage read(InputStream stream) throws IOException {
		class_1011 image = class_1011.method_4309(stream);
		if (image == null) {
			throw new IOException("Failed to decode image (NativeImage.read returned null). The format might be unsupported or the file is corrupted.");
		}
		return new LoadedImage(image, image.method_4307(), image.method_4323());
	}

	private static String sha1(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
			// The 20 digest bytes become 40 hex characters.
			StringBuilder builder = new StringBuilder(bytes.length * 2);
			for (byte value : bytes) {
				builder.append(String.format("%02x", value));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException exception) {
			// If SHA-1 is unavailable, falls back to the hex of the string's hash code.
			return Integer.toHexString(text.hashCode());
		}
	}

	@Environment(EnvType.CLIENT)
	public record TextureData(class_2960 id, int width, int height) {
	}

	@Environment(EnvType.CLIENT)
	private record LoadedImage(class_1011 image, int width, int height) {
	}

	@Environment(EnvType.CLIENT)
	private static final class State {
		/**
		 * Volatile so the render thread sees values written by the loader and client threads.
		 */
		private volatile boolean loading;
		private volatile boolean failed;
		private volatile TextureData texture;
	}
}
