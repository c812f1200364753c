/*
 * Starts the app in Robolectric and drives it. open() launches the activity that the package's
 * launch intent names, with the Choreographer paused on a 16 ms frame clock, and frame() advances
 * the main looper by 16 ms so that one queued frame callback runs. touch() builds one
 * multi-pointer MotionEvent and lets a frame pass after it. GameActivityTest calls open() before
 * touch() and frame(), and the launch test uses them to replay -Dtouches and save a picture of the
 * screen.
 */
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

/** The start: opens the app, replays -Dtouches, prints game.input and saves target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h360dp-land-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchGame {
    /** Opens the app as the launcher does: the launch intent, then the activity that it names. */
    static Activity open() throws ClassNotFoundException {
        // Frames come every 16 ms of the clock rather than at once when posted.
        ShadowChoreographer.setPaused(true);
        // With frames held to a 16 ms delay, a frame only runs when the clock is advanced.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest, as a launcher would resolve it.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so onResume posts the first frame callback.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // One frame passes so doFrame has sent input before a caller checks game.input.
        frame();
        return activity;
    }

    static void frame() {
        // The 16 ms step matches the frame delay, so each call lets a single frame through.
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    /** Hands the screen one touch event, pointer i at xy[2i], xy[2i+1], then lets a frame pass. */
    static void touch(Activity activity, int action, float... xy) {
        // Integer division means an odd-length xy ignores its last value.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Each pointer's id is its index, so pointer i keeps the same id from one event to the
            // next.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The action is passed through unchanged, so POINTER_DOWN and POINTER_UP must already
        // carry their pointer index in the action bits.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        frame();
    }

    @Test
    public void launch() throws Exception {
        Activity activity = open();
        System.out.println("start: " + System.getProperty("game.input"));
        // Steps are separated by ';' and read as "action x y"; an empty or short step is skipped.
        for (String step : System.getProperty("touches", "").split(";")) {
            String[] word = step.trim().split("\\s+");
            if (word.length < 3) continue;
            // The list order gives 0, 1 and 2, the values of ACTION_DOWN, ACTION_UP and
            // ACTION_MOVE.
            int action = List.of("down", "up", "move").indexOf(word[0]);
            touch(activity, action, Float.parseFloat(word[1]), Float.parseFloat(word[2]));
            System.out.println(step.trim() + ": " + System.getProperty("game.input"));
        }
        View screen = activity.getWindow().getDecorView();
        // The decor view covers the whole window, so the picture includes everything drawn over
        // it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
