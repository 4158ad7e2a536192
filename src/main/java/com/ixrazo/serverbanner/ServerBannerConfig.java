/*
 * Holds the banner settings as one shared instance, read from and written to a JSON file in the
 * loader's config directory through Gson. load() replaces that instance with the parsed and
 * sanitized file, save() writes the current instance back, and get() hands out the live object
 * that the renderer reads and that put() and remove() change. Every address comparison goes
 * through normalize(), so case, a path after a slash, trailing dots and, when ignorePort is set, a
 * port do not affect matching. BannerEntry carries one server's image source, layout, opacity and
 * animation-atlas settings, with static clamp helpers that bound those values.
 */
package com.ixrazo.serverbanner;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public final class ServerBannerConfig {
    /**
     * Pretty printing writes the file indented, and with HTML escaping off, characters such as <,
     * > and & in text fields are written as they are instead of as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    private static final String CONFIG_FILE = "serverbanner.json";
    private static final String DEFAULT_SERVER = "play.banner-host.example";
    private static final String OLD_DEFAULT_SERVER = "legacy.banner-host.example";

    /**
     * Volatile, so a thread calling get() sees the object most recently assigned by load(). It
     * starts as the defaults and every assignment is non-null, so get() never returns null, even
     * before load() runs.
     */
    private static volatile ServerBannerConfig instance = defaults();

    public boolean enabled = true;
    public boolean ignorePort = true;
    /**
     * Searched in list order: find() returns the first enabled match, while put() replaces the
     * first match whether enabled or not.
     */
    public List<BannerEntry> banners = new ArrayList<>();

    /**
     * These top-level fields are read only by sanitize(), which copies them into one BannerEntry
     * per target address when banners is empty, and remove() drops a deleted address from
     * targetAddresses. They are still written back on save.
     */
    @Deprecated
    public List<String> targetAddresses = new ArrayList<>();
    @Deprecated
    public int leftOffset = 35;
    @Deprecated
    public int rightOffset = 0;
    @Deprecated
    public int height = BannerEntry.FIXED_HEIGHT;
    @Deprecated
    public int opacity = 235;
    @Deprecated
    public boolean hideVanillaMotd = true;
    @Deprecated
    public boolean drawBannerText = true;
    @Deprecated
    public String bannerText = "BannerHost";
    @Deprecated
    public String subtitle = "";

    /**
     * Builds a new object on each call, so callers may change its lists; DEFAULT_SERVER appears
     * both as a target address and as one default entry.
     */
    private static ServerBannerConfig defaults() {
        ServerBannerConfig config = new ServerBannerConfig();
        config.targetAddresses.add(DEFAULT_SERVER);
        config.banners.add(BannerEntry.defaultsFor(DEFAULT_SERVER));
        return config;
    }

    /**
     * A missing file gets the defaults written, so there is a file to edit. Read, parse and write
     * failures fall back to defaults and are only logged.
     */
    public static void load() {
        Path path = configPath();

        try {
            // Files.notExists is false when existence cannot be determined, so that case goes on
            // to the read, and a read failure lands in the catch below.
            if (Files.notExists(path)) {
                instance = defaults();
                save(path, instance);
                return;
            }

            // Gson builds the object with its no-argument constructor, so keys absent from the
            // file keep the field initializers, while explicit JSON nulls arrive as null and are
            // repaired by sanitize(). An empty file parses to null and is replaced by defaults()
            // first.
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                ServerBannerConfig loaded = GSON.fromJson(reader, ServerBannerConfig.class);
                instance = sanitize(loaded == null ? defaults() : loaded);
            }
        } catch (IOException | JsonParseException exception) {
            ServerBannerClient.LOGGER.warn("Failed to load {}, using defaults", path, exception);
            instance = defaults();
        }
    }

    /**
     * A failure is only logged and leaves the in-memory settings as they are, so changes made
     * through put() or remove() last only until the next load() unless this write succeeds.
     */
    public static void save() {
        try {
            save(configPath(), instance);
        } catch (IOException exception) {
            ServerBannerClient.LOGGER.warn("Failed to save {}", configPath(), exception);
        }
    }

    /**
     * Returns the live shared object, not a copy. A later load() assigns a new object, so a
     * reference kept from before keeps pointing at the old settings.
     */
    public static ServerBannerConfig get() {
        return instance;
    }

    /**
     * Returns the stored entry itself, not a copy, so the renderer's frame updates land on it;
     * null when the config is disabled, the address is null or nothing matches. With ignorePort
     * true, 'MC.Example.org:25565' and 'mc.example.org.' both normalize to 'mc.example.org' and
     * match.
     */
    public BannerEntry find(String address) {
        if (!enabled || address == null || banners == null || banners.isEmpty()) {
            return null;
        }

        String normalizedAddress = normalize(address, ignorePort);
        for (BannerEntry entry : banners) {
            // Null and disabled entries are passed over, so a later enabled entry with the same
            // address can still match.
            if (entry == null || !entry.enabled) {
                continue;
            }
            if (normalizedAddress.equals(normalize(entry.address, ignorePort))) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Gives an editable entry: a copy of the match, so edits do not reach the stored entry until
     * put(), or a default entry holding the address exactly as passed when find() returns null,
     * which includes when the whole config is disabled.
     */
    public BannerEntry copyFor(String address) {
        BannerEntry existing = find(address);
        return existing == null ? BannerEntry.defaultsFor(address) : existing.copy();
    }

    /**
     * Stores a sanitized copy, so later changes to the caller's object have no effect; the entry
     * must be non-null. Only memory changes, and save() must follow to persist it.
     */
    public void put(BannerEntry entry) {
        BannerEntry sanitized = entry.copy();
        sanitized.sanitize();

        String normalizedAddress = normalize(sanitized.address, ignorePort);
        // Replaces the first stored entry with the same normalized address, disabled ones
        // included, keeping its list position; otherwise the entry is appended. Duplicates further
        // down stay in place.
        for (int i = 0; i < banners.size(); i++) {
            BannerEntry current = banners.get(i);
            if (current != null && normalize(current.address, ignorePort).equals(normalizedAddress)) {
                banners.set(i, sanitized);
                return;
            }
        }

        banners.add(sanitized);
    }

    /**
     * Removes every entry with a matching normalized address, not only the first, and the address
     * from targetAddresses, so a reload with no banners left does not migrate it back.
     */
    public void remove(String address) {
        String normalizedAddress = normalize(address, ignorePort);
        banners.removeIf(entry -> entry != null && normalize(entry.address, ignorePort).equals(normalizedAddress));
        targetAddresses.removeIf(target -> normalize(target, ignorePort).equals(normalizedAddress));
    }

    /**
     * Repairs a parsed config in place and returns it. The order matters: null lists are filled
     * first so migration can iterate, migration copies the top-level values before they are
     * clamped, blank-address entries are dropped before each entry is sanitized, and the
     * old-default check runs last on the cleaned list.
     */
    private static ServerBannerConfig sanitize(ServerBannerConfig config) {
        ServerBannerConfig defaults = defaults();

        // A JSON null here falls back to the single DEFAULT_SERVER target, which the next step
        // turns into an entry if banners is also empty. An empty list, as from a file without this
        // key, is kept and migrates nothing.
        if (config.targetAddresses == null) {
            config.targetAddresses = defaults.targetAddresses;
        }

        if (config.banners == null) {
            config.banners = new ArrayList<>();
        }

        if (config.banners.isEmpty() && !config.targetAddresses.isEmpty()) {
            for (String address : config.targetAddresses) {
                BannerEntry entry = BannerEntry.defaultsFor(address);
                entry.leftOffset = config.leftOffset;
                entry.rightOffset = config.rightOffset;
                entry.height = config.height;
                entry.opacity = config.opacity;
                entry.hideVanillaMotd = config.hideVanillaMotd;
                entry.drawBannerText = config.drawBannerText;
                // Top-level nulls are replaced only further down, so a null bannerText or subtitle
                // reaches a migrated entry as null and entry.sanitize() turns it into an empty
                // string, not the default text.
                entry.bannerText = config.bannerText;
                entry.subtitle = config.subtitle;
                // Clamps the copied values per entry, for example a height of 100 becomes 64 and a
                // leftOffset of -5 becomes 0.
                entry.sanitize();
                config.banners.add(entry);
            }
        }

        if (config.bannerText == null) {
            config.bannerText = defaults.bannerText;
        }
        if (config.subtitle == null) {
            config.subtitle = defaults.subtitle;
        }

        // Bounds the top-level values so the file written back on save holds them in range;
        // migration above has already used the unclamped values.
        config.leftOffset = Math.max(0, config.leftOffset);
        config.rightOffset = Math.max(0, config.rightOffset);
        config.height = BannerEntry.clampHeight(config.height);
        config.opacity = BannerEntry.clampOpacity(config.opacity);

        // Drops null entries and those with a null or blank address, including ones migrated from
        // blank targets. It must come before the forEach, which would throw a NullPointerException
        // on a null element.
        config.banners.removeIf(entry -> entry == null || entry.address == null || entry.address.isBlank());
        config.banners.forEach(BannerEntry::sanitize);

        // A list holding just one entry for OLD_DEFAULT_SERVER with no image is replaced, in both
        // lists, by the current default; a list with more entries, or with an image set, is kept.
        if (isOldEmptyDefault(config)) {
            config.targetAddresses.clear();
            config.targetAddresses.add(DEFAULT_SERVER);
            config.banners.clear();
            config.banners.add(BannerEntry.defaultsFor(DEFAULT_SERVER));
        }

        return config;
    }

    /**
     * Relies on running after the blank-address filter and sanitize(), so the single entry and its
     * address are non-null. imagePath() trims, so a whitespace-only source and imagePath count as
     * no image.
     */
    private static boolean isOldEmptyDefault(ServerBannerConfig config) {
        if (config.banners.size() != 1) {
            return false;
        }

        BannerEntry entry = config.banners.get(0);
        return normalize(entry.address, config.ignorePort).equals(OLD_DEFAULT_SERVER)
                && entry.imagePath().isBlank();
    }

    private static Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve(CONFIG_FILE);
    }

    /**
     * Creates the config directory first, because newBufferedWriter fails when the parent is
     * missing; the writer's default options create the file or truncate an existing one.
     */
    private static void save(Path path, ServerBannerConfig config) throws IOException {
        Files.createDirectories(path.getParent());
        try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            GSON.toJson(config, writer);
        }
    }

    /**
     * Trims and lowercases, cuts at the first slash, strips a port when ignorePort is set, then
     * strips trailing dots; null gives an empty string. For example 'Mc.Example.org:25565/x.'
     * becomes 'mc.example.org' with ignorePort, or 'mc.example.org:25565' without it.
     */
    public static String normalize(String address, boolean ignorePort) {
        if (address == null) {
            return "";
        }

        String normalized = address.trim().toLowerCase(Locale.ROOT);
        int slash = normalized.indexOf('/');
        if (slash >= 0) {
            normalized = normalized.substring(0, slash);
        }

        if (ignorePort) {
            normalized = stripPort(normalized);
        }

        // Every trailing dot is removed, so 'host..' becomes 'host' and a lone '.' becomes empty.
        while (normalized.endsWith(".")) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }

        return normalized;
    }

    /**
     * For a bracketed IPv6 form it returns the text between '[' and the first ']', so
     * '[::1]:25565' gives '::1'. Otherwise a single colon splits host from port, while two or more
     * colons, as in a bare '::1', leave the address unchanged.
     */
    private static String stripPort(String address) {
        if (address.startsWith("[") && address.contains("]")) {
            return address.substring(1, address.indexOf(']'));
        }

        int firstColon = address.indexOf(':');
        if (firstColon >= 0 && address.indexOf(':', firstColon + 1) < 0) {
            return address.substring(0, firstColon);
        }

        return address;
    }

    /**
     * Has one constant; from() maps every id, null included, to URL and next() returns URL, so any
     * sourceType string read from the file resolves.
     */
    @Environment(EnvType.CLIENT)
    public enum SourceType {
        URL("url", "URL");

        public final String id;
        public final String label;

        SourceType(String id, String label) {
            this.id = id;
            this.label = label;
        }

        public SourceType next() {
            return URL;
        }

        public static SourceType from(String id) {
            return URL;
        }
    }

    /**
     * Settings for one server's banner, stored as an element of banners and serialized with all
     * its public fields. Parsed values may be out of range; sanitize() clamps them in place, and
     * the clamped accessors bound them again on read.
     */
    @Environment(EnvType.CLIENT)
    public static final class BannerEntry {
        public static final int FIXED_HEIGHT = 32;
        /**
         * Width of one atlas frame at atlas scale 1; frames at scale s are 301 times s wide and
         * FIXED_HEIGHT times s tall, so scale 2 expects frames of 602 by 64.
         */
        public static final int VANILLA_SERVER_LIST_CONTENT_WIDTH = 301;
        public static final int MIN_ANIMATION_FPS = 1;
        public static final int MAX_ANIMATION_FPS = 30;
        public static final int MIN_ATLAS_SCALE = 1;
        public static final int MAX_ATLAS_SCALE = 4;

        public boolean enabled = true;
        public String address = "";
        public String sourceType = SourceType.URL.id;
        public String imagePath = "";

        /**
         * When non-blank it takes precedence over imagePath in imagePath(), and so in textureKey()
         * and in the no-image checks.
         */
        public String source = "";

        public int leftOffset = 35;
        public int rightOffset = 0;
        public int height = FIXED_HEIGHT;
        public int offsetX = 0;
        public int offsetY = 0;
        public double scale = 1.0;
        public int opacity = 235;

        public boolean isAnimated = false;
        public int animationFps = 30;
        public int atlasScale = 1;
        /**
         * The frame fields are overwritten by applyAnimationAtlas() and the renderer's nextFrame()
         * while drawing, and as public fields they are saved with the rest.
         */
        public int frameWidth = 0;
        public int frameHeight = 0;
        public int frameCount = 1;
        public int currentFrame = 0;

        public boolean hideVanillaMotd = true;
        public boolean drawBannerText = false;
        public String bannerText = "BannerHost";
        public String subtitle = "";

        /**
         * A null address becomes an empty string; every other field keeps its initializer.
         */
        public static BannerEntry defaultsFor(String address) {
            BannerEntry entry = new BannerEntry();
            entry.address = address == null ? "" : address;
            return entry;
        }

        /**
         * Copies every field one by one; a field added to the class but not here is reset to its
         * initializer by copyFor() and put(), which both go through this method.
         */
        public BannerEntry copy() {
            BannerEntry copy = new BannerEntry();
            copy.enabled = enabled;
            copy.address = address;
            copy.sourceType = sourceType;
            copy.imagePath = imagePath;
            copy.source = source;
            copy.leftOffset = leftOffset;
            copy.rightOffset = rightOffset;
            copy.height = height;
            copy.offsetX = offsetX;
            copy.offsetY = offsetY;
            copy.scale = scale;
            copy.opacity = opacity;
            copy.isAnimated = isAnimated;
            copy.animationFps = animationFps;
            copy.atlasScale = atlasScale;
            copy.frameWidth = frameWidth;
            copy.frameHeight = frameHeight;
            copy.frameCount = frameCount;
            copy.currentFrame = currentFrame;
            copy.hideVanillaMotd = hideVanillaMotd;
            copy.drawBannerText = drawBannerText;
            copy.bannerText = bannerText;
            copy.subtitle = subtitle;
            return copy;
        }

        public SourceType sourceType() {
            return SourceType.from(sourceType);
        }

        public int clampedHeight() {
            return clampHeight(height);
        }

        public int clampedOpacity() {
            return clampOpacity(opacity);
        }

        public int clampedAnimationFps() {
            return clampAnimationFps(animationFps);
        }

        public int clampedAtlasScale() {
            return clampAtlasScale(atlasScale);
        }

        public double clampedScale() {
            return clampScale(scale);
        }

        /**
         * For atlasScale 3 the expected frame is 903 wide, and the next method gives 96 tall.
         */
        public int selectedAtlasFrameWidth() {
            return VANILLA_SERVER_LIST_CONTENT_WIDTH * clampedAtlasScale();
        }

        public int selectedAtlasFrameHeight() {
            return FIXED_HEIGHT * clampedAtlasScale();
        }

        /**
         * Prefers a non-blank source, otherwise imagePath, trimmed; null gives an empty string.
         * For example source '  ' with imagePath ' a.png ' yields 'a.png'.
         */
        public String imagePath() {
            String path = source != null && !source.isBlank() ? source : imagePath;
            return path == null ? "" : path.trim();
        }

        /**
         * Returns null when the image fits the selected atlas scale, otherwise an error key. At
         * atlasScale 1, an image 301 by 96 passes as three frames; 602 by 96 gives
         * wrong_scale_selected because 602 is 301 times 2; 300 by 96 gives invalid_width; 301 by
         * 50 gives invalid_height_multiple.
         */
        public String validateAnimationAtlas(int imageWidth, int imageHeight) {
            if (imageWidth <= 0 || imageHeight <= 0) {
                return "serverbanner.error.invalid_image";
            }

            int selectedFrameWidth = selectedAtlasFrameWidth();
            int selectedFrameHeight = selectedAtlasFrameHeight();
            if (imageWidth != selectedFrameWidth) {
                if (detectAtlasScale(imageWidth) > 0) {
                    return "serverbanner.error.wrong_scale_selected";
                }
                return "serverbanner.error.invalid_width";
            }

            return validateFrameHeight(imageHeight, selectedFrameHeight);
        }

        /**
         * Expects an image that passed validateAnimationAtlas(). Frame height comes from the
         * selected scale, not from the image, and the index wraps with floorMod: at scale 1 an
         * image 301 by 96 gives frameCount 3, and a stored currentFrame of 4 becomes 1. The floor
         * of 1 keeps floorMod from dividing by zero for an image shorter than one frame.
         */
        public void applyAnimationAtlas(int imageWidth, int imageHeight) {
            int selectedFrameHeight = selectedAtlasFrameHeight();

            frameWidth = imageWidth;
            frameHeight = selectedFrameHeight;
            frameCount = Math.max(1, imageHeight / selectedFrameHeight);
            currentFrame = Math.floorMod(currentFrame, frameCount);
        }

        /**
         * An image must hold at least one whole frame and an exact number of them: 64 passes for
         * frame height 32, 48 does not.
         */
        private static String validateFrameHeight(int imageHeight, int frameHeight) {
            if (frameHeight <= 0 || imageHeight < frameHeight || imageHeight % frameHeight != 0) {
                return "serverbanner.error.invalid_height_multiple";
            }
            return null;
        }

        /**
         * Returns the scale whose frame width matches exactly, or 0 when none in 1 to 4 does;
         * 1505, which is 301 times 5, gives 0.
         */
        private static int detectAtlasScale(int imageWidth) {
            if (imageWidth % VANILLA_SERVER_LIST_CONTENT_WIDTH != 0) {
                return 0;
            }
            int scale = imageWidth / VANILLA_SERVER_LIST_CONTENT_WIDTH;
            return scale >= MIN_ATLAS_SCALE && scale <= MAX_ATLAS_SCALE ? scale : 0;
        }

        public void disableAnimation() {
            isAnimated = false;
            currentFrame = 0;
        }

        /**
         * Joins the source id and trimmed image path, for example 'url|a.png'; the renderer builds
         * its animation key from it.
         */
        public String textureKey() {
            return sourceType().id + "|" + imagePath();
        }

        /**
         * Replaces null strings with empty ones, clamps height, opacity, fps, atlas scale and
         * scale, and floors both outer offsets at 0. offsetX and offsetY are not clamped here;
         * scroll() limits them to -100..100 when drawing.
         */
        private void sanitize() {
            if (address == null) {
                address = "";
            }
            if (sourceType == null) {
                sourceType = SourceType.URL.id;
            }
            if (imagePath == null) {
                imagePath = "";
            }
            if (source == null) {
                source = "";
            }
            if (bannerText == null) {
                bannerText = "";
            }
            if (subtitle == null) {
                subtitle = "";
            }

            leftOffset = Math.max(0, leftOffset);
            rightOffset = Math.max(0, rightOffset);
            height = clampHeight(height);
            opacity = clampOpacity(opacity);
            animationFps = clampAnimationFps(animationFps);
            atlasScale = clampAtlasScale(atlasScale);
            scale = clampScale(scale);
        }

        /**
         * Keeps height between 1 and 64, so 0 becomes 1 and 100 becomes 64.
         */
        public static int clampHeight(int height) {
            return Math.max(1, Math.min(height, 64));
        }

        /**
         * 0 to 255, the range the renderer places in a color's top byte.
         */
        public static int clampOpacity(int opacity) {
            return Math.max(0, Math.min(opacity, 255));
        }

        /**
         * The minimum of 1 also keeps the renderer's division of a second by fps from dividing by
         * zero.
         */
        public static int clampAnimationFps(int fps) {
            return Math.max(MIN_ANIMATION_FPS, Math.min(fps, MAX_ANIMATION_FPS));
        }

        public static int clampAtlasScale(int scale) {
            return Math.max(MIN_ATLAS_SCALE, Math.min(scale, MAX_ATLAS_SCALE));
        }

        /**
         * The renderer divides the sampled region by this value, so 3.0 shows a third of the
         * cropped width and height.
         */
        public static double clampScale(double scale) {
            return Math.max(1.0, Math.min(scale, 3.0));
        }
    }
}
