package com.syvalin.mxhome;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The start: runs the launcher in Robolectric, its host here, and writes a picture of its window
 * to target/launcher.png. Run it with: mvn test -Dtest=StartLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {
    @Test
    public void start() throws Exception {
        Launcher launcher = LauncherTest.start();
        View window = launcher.getWindow().getDecorView();
        // Sized from the decor view's laid-out size. A width or height of 0, before any layout,
        // makes createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The target folder must already exist. Each run overwrites the file, and PNG is lossless,
        // so the quality of 100 has no effect.
        FileOutputStream out = new FileOutputStream("target/launcher.png");
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
