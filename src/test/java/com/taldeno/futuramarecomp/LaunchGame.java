package com.taldeno.futuramarecomp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: opens the app as the launcher does on a landscape screen, replays -Dtouches
 * ("down X Y; move X Y; up X Y", one finger, pixels) with a frame after each, prints game.input
 * after each step and saves the screen to target/screen.png. -Dgame.state picks the game's state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h360dp-land-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchGame {
    /** The package manager's launch intent, then the activity that it names. */
    static Activity open() throws ClassNotFoundException {
        // Frames come every 16 ms of the clock, as on a device, rather than at once when posted.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        frame();
        return activity;
    }

    static void frame() {
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    @Test
    public void launch() throws Exception {
        Activity activity = open();
        System.out.println("start: " + System.getProperty("game.input"));
        long downTime = SystemClock.uptimeMillis();
        for (String step : System.getProperty("touches", "").split(";")) {
            String[] word = step.trim().split("\\s+");
            if (word.length < 3) continue;
            int action = List.of("down", "up", "move").indexOf(word[0]);
            if (action < 0) throw new IllegalArgumentException("not down, move or up: " + step);
            activity.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                    Float.parseFloat(word[1]), Float.parseFloat(word[2]), 0));
            frame();
            System.out.println(step.trim() + ": " + System.getProperty("game.input"));
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
