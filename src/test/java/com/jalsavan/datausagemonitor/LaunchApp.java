/*
 * A single test that starts the launcher activity named in the manifest, waits for the activity it
 * starts next, and builds that one. It then prints that screen's non-empty visible texts to
 * standard output and draws its decor view into a PNG. Native graphics mode makes the drawing
 * produce real pixels.
 */
package com.jalsavan.datausagemonitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here (README): launches it as a phone would, from the manifest's launcher
 * intent, follows the splash into the screen it opens, prints that screen's texts and writes
 * target/dashboard.png. Run with: mvn -B test -Dtest=LaunchApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTestBase {

    private Intent next;

    @Test
    public void launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launching " + launcher.getComponent().getClassName());
        // Class.forName and asSubclass turn the manifest's class name into an Activity class.
        // setup runs create, start and resume.
        Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();

        // The assignment inside the lambda keeps the intent once it appears, because
        // getNextStartedActivity takes it off the queue.
        idleUntil(() -> (next = shadowOf(app).getNextStartedActivity()) != null);
        System.out.println("Opened " + next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Runs work the new screen posted during setup before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();

        View root = screen.getWindow().getDecorView();
        for (String text : texts(root)) {
            if (!text.isEmpty()) {
                System.out.println("  " + text);
            }
        }
        // The bitmap matches the laid-out size of the window's root view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/dashboard.png");
        // try-with-resources closes the file even if compress throws. The target directory must
        // already exist.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
