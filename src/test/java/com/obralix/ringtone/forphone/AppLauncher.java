/*
 * Runs the app once under Robolectric as a standalone program instead of as part of the test
 * suite. main hands this class to JUnit, and the class setup starts the content server before the
 * single test runs. The test launches the app, waits, then prints the shown activity's simple name
 * and every visible text under its window. When a screenshot path is given, it also draws the
 * window into a PNG at that path.
 */
package com.obralix.ringtone.forphone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.FileOutputStream;

/**
 * The start command (README): starts the local content server, runs the app in Robolectric from
 * its launcher activity and prints the screen it shows; with -Dscreenshot=<file.png> it also saves
 * a picture of it. Its name keeps it out of surefire's default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppLauncher {

    public static void main(String[] args) {
        // JUnitCore returns a Result, and mapping a failed run to exit status 1 lets a shell tell
        // whether the launch worked.
        System.exit(JUnitCore.runClasses(AppLauncher.class).wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void startServer() {
        // Started before the launch, so the app's first requests find the server already
        // listening.
        server.ContentServer.ensureStarted();
    }

    @Test
    public void run() throws Exception {
        Activity activity = AppHost.launch();
        // Gives the screen's loads from the content server (the more apps after 2 s) time to land.
        long end = System.currentTimeMillis() + 3000;
        AppHost.waitUntil(() -> System.currentTimeMillis() > end);
        // The decor view is the window's top view, so the texts and the picture cover the whole
        // screen, not just the content area.
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : AppHost.visibleTexts(root)) {
            System.out.println("  " + text);
        }
        // An unset or empty property skips the picture and leaves only the printed texts.
        String screenshot = System.getProperty("screenshot");
        if (screenshot != null && !screenshot.isEmpty()) {
            // The bitmap takes the decor view's laid-out size; native graphics mode, set on the
            // class, gives the canvas real pixels to draw into.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(screenshot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + screenshot);
        }
    }
}
