/*
 * Drives the app from its splash screen to the next screen and writes each screen it reaches as a
 * PNG file. It starts the stub server, builds the splash and saves it, then runs the queued
 * services. It then advances the clock past the splash delay, starts the activity the splash
 * requested, runs that activity's services and saves it. The files are numbered in the order the
 * screens are reached.
 */
package uk.co.cyterex.premierleague;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import uk.co.cyterex.premierleague.activities.SplashActivity;

/**
 * The README's start: runs the app from its launcher activity with the stand-in server up, plays
 * the host's part (services, clock) and saves a PNG of each screen it reaches in target/screens.
 * Not a test; surefire runs it only when named (-Dtest=AppStart).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        startServer("stubs/server/sample-data.json");
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        save(screen, 1);
        runServices();
        // The splash moves on by itself after two seconds.
        idleFor(2100);
        screen = startNextActivity();
        runServices();
        save(screen, 2);
    }

    private void save(Activity activity, int number) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // The decor view is measured and laid out at the display size here, so it has a size to
        // draw into even where nothing else has laid it out.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the first screen becomes "1-SplashActivity.png", in a folder relative to
        // the working directory.
        File file = new File("target/screens", number + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }
}
