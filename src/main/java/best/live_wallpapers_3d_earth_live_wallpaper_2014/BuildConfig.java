package best.live_wallpapers_3d_earth_live_wallpaper_2014;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
