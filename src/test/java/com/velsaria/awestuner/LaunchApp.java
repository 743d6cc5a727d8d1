/*
 * Renders the app's launcher screen to a PNG under Robolectric. It finds the launcher activity
 * from the package's launch intent, builds it, lets 1.6 s of frames run, then draws the decor view
 * into a 1080 by 1920 bitmap. Native graphics mode makes the bitmap a real drawing, and the xxhdpi
 * qualifier of 360 by 640 dp gives exactly 1080 by 1920 pixels (times 3).
 */
package com.velsaria.awestuner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The start command (see README): does a phone launcher's part under Robolectric, opening the
 * app's launcher activity, and writes the first screen to target/screenshot-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LaunchApp {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        // With the choreographer paused, frame callbacks wait for the main looper clock, which the
        // loop below moves on 16 ms at a time.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent names the class only as a string, hence the unchecked cast to an
        // Activity class.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // 100 steps of 16 ms, about one 60 Hz frame each, let opening animations finish before
        // drawing.
        for (int ms = 0; ms < 1600; ms += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        View decor = activity.getWindow().getDecorView();
        // The view is measured and laid out explicitly at the bitmap's size so the drawing fills
        // it exactly.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if target/
        // does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/screenshot-main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Opened " + launcher.getName() + "; first screen: target/screenshot-main.png");
    }
}
