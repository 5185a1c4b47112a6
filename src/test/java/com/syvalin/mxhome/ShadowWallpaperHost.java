package com.syvalin.mxhome;

import android.app.WallpaperManager;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * The host's wallpaper service. The SDK jar Robolectric runs here lacks classes that
 * WallpaperManager's static setup loads, so this host's manager skips that setup and does
 * nothing with the offsets and images it is given.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperHost {
    /**
     * Empty, so WallpaperManager's static setup never runs and the classes it needs are never
     * loaded.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static WallpaperManager getInstance(Context context) {
        // Each call gives a new manager. None is shared between callers.
        return Shadow.newInstanceOf(WallpaperManager.class);
    }

    @Implementation
    protected void setWallpaperOffsets(android.os.IBinder windowToken, float xOffset,
            float yOffset) {
    }
}
