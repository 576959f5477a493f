package android.app.wallpaper

// Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in a method that SDK 35 never
// calls; without it on the class path the shadow can't load and WallpaperManager fails on SDK 35.
class WallpaperDescription
