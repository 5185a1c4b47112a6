/*
 * Static helpers with no shared state: dp to pixel conversion, status bar height, icon thumbnails
 * drawn onto bitmaps, storage and memory sizes in kilobytes, a sampled bitmap decode and device
 * checks. Each method reads what it needs from the context or the system on every call. The
 * storage and memory readers return 0 instead of throwing when their source cannot be read.
 */
package com.syvalin.mxhome;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.syvalin.mxhome.iconpack.IconpackUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Static helpers for sizes, icons, storage and the device.
 */
public final class Utilities {

    public static int diptopx(int dp, Context context) {
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 3 dp at density
        // 1.5 gives 4.5 + 0.5, which casts to 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDensityDpi() {
        // Reads the system resources, so it needs no context.
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getStatusBarHeight(int defaultDp, Context context) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when the platform has no such dimension, and then the dp
        // default, converted to pixels, is used instead.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : diptopx(defaultDp, context);
    }

    /** A launcher-sized copy of the icon. */
    public static Drawable createIconThumbnail(Drawable icon, Context context) {
        return IconpackUtility.createIconThumbnail(icon, context, 1.0f, 0, 0, null, null);
    }

    /** A copy of the icon sized for an item of spanX by spanY cells of the layout. */
    public static Drawable createIconThumbnail(Drawable icon, Context context, float spanX,
            float spanY, CellLayout cellLayout) {
        return IconpackUtility.createIconThumbnail(icon, context, spanX, spanY, 0, 0, null, null,
                cellLayout);
    }

    /** The icon drawn over the back image, both at the back image's size. */
    public static Drawable createFlowerDrawableThumbnail(Drawable icon, Drawable back,
            Context context) {
        // The back image's intrinsic size sets the size of the result, so it must be positive,
        // because Bitmap.createBitmap rejects zero or negative sizes.
        int w = back.getIntrinsicWidth();
        int h = back.getIntrinsicHeight();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        back.setBounds(0, 0, w, h);
        back.draw(canvas);
        // The icon is inset by a sixth on each side, so on a 96 by 96 back it covers 16 to 80, a
        // 64 pixel square. Both drawables keep the bounds set here.
        icon.setBounds(w / 6, h / 6, w - w / 6, h - h / 6);
        icon.draw(canvas);
        return new FastBitmapDrawable(b);
    }

    public static boolean checkVersion(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }

    /** Whether the screen is on. */
    public static boolean checkScreen(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }

    /** Storage 0 is the internal data, 1 the external storage; sizes are in kB. */
    private static StatFs getStatFs(int idx) {
        // Any idx other than 0 picks the external storage.
        File path = idx == 0 ? Environment.getDataDirectory()
                : Environment.getExternalStorageDirectory();
        return new StatFs(path.getPath());
    }

    public static long getTotalStorage(int idx) {
        try {
            StatFs stat = getStatFs(idx);
            // Block count times block size gives bytes, and dividing by 1024 gives kB. StatFs
            // throws IllegalArgumentException when the path cannot be examined, and that case
            // reads as 0.
            return stat.getBlockCountLong() * stat.getBlockSizeLong() / 1024;
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static long getAvailableStorage(int idx) {
        try {
            StatFs stat = getStatFs(idx);
            // Counts only the blocks that are free and available to applications.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024;
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** MemTotal of /proc/meminfo, in kB. */
    public static long getTotalMem() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            try {
                for (String line; (line = reader.readLine()) != null;) {
                    if (line.startsWith("MemTotal:")) {
                        // Strips every non-digit, so "MemTotal:  2048000 kB" yields 2048000. A
                        // failure to open, read or parse prints the trace and returns 0, and 0 is
                        // also returned when no MemTotal line exists.
                        return Long.parseLong(line.replaceAll("[^0-9]", ""));
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** Decodes the resource at the largest power-of-two reduction still at least w by h. */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeResource(res, resId, options);
        int sample = 1;
        // Doubles sample while halving once more still meets both targets. A 1000 by 800 image
        // with w = h = 200 goes 1, then 2 (500, 400), then 4 (250, 200), and stops because 125 <
        // 200, so it decodes at about 250 by 200. If the bounds cannot be read, outWidth is -1 and
        // sample stays 1.
        while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static boolean isDebugable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isTabletDevice(Context context) {
        // Masks out the size class; large and xlarge both pass because their constants are ordered
        // above normal.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The default desktop grid, {rows, cols}, from val_mx_list_workspace_array ("rows:cols"). */
    public static int[] getDefaultArrayValue(Context context) {
        // "4:5" gives {4, 5}. A value without a colon throws ArrayIndexOutOfBoundsException, and a
        // non-number throws NumberFormatException.
        String[] seg = context.getString(R.string.val_mx_list_workspace_array).split(":");
        return new int[] { Integer.parseInt(seg[0]), Integer.parseInt(seg[1]) };
    }
}
