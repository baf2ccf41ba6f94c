/*
 * Pairs the ELM327 adapter first, so Bluetooth is on and the device bonded before setup() creates,
 * starts and resumes RootActivity. Once the main looper is drained, it walks the decor view
 * depth-first to print the visible texts, then draws that same view into an ARGB bitmap and saves
 * it as a PNG.
 */
package com.melvivex.melvivex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import elm327.Elm327Adapter;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part under Robolectric. It pairs the stand-in ELM327 adapter,
 * launches RootActivity as the launcher would, prints the texts of the first screen and writes a
 * picture of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Elm327Adapter.ShadowDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Elm327Adapter.pair("OBDII");
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        // Runs the tasks the activity posted while starting, so the printed texts and the picture
        // show the settled screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getTitle() + ":");
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist under the working directory, or FileOutputStream
        // throws and the test fails.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start-screen.png");
    }

    private static void print(View view) {
        // An invisible or gone view hides its whole subtree, so the walk stops here without
        // visiting its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
