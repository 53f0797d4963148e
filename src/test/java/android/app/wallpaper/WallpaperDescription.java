package android.app.wallpaper;

/**
 * Host fix, tests only: Robolectric 4.18.1's wallpaper shadow names this SDK 36 class, which the SDK 35
 * jar lacks; DroidParts loads WallpaperManager when it injects a system service.
 */
public final class WallpaperDescription {
}
