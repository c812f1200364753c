/*
 * Runs the app through LaunchGame and checks what reaches the game. Each test puts a game state in
 * the game.state property, touches the screen at points read from the model's own layout, and
 * compares the start of the game.input string after the frame. Because the points come from the
 * model, the tests keep working when the layout moves. A state change mid-test goes through
 * state(), which sets the property and lets one frame pass so doFrame reads it.
 */
package com.taldeno.futuramarecomp;

import static android.view.MotionEvent.*;
import static com.taldeno.futuramarecomp.LaunchGame.touch;
import static com.taldeno.futuramarecomp.TouchControlModel.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Insets;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 1 to 7, through the app as the launcher opens it and the game's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h360dp-land-hdpi")
public class GameActivityTest {
    /**
     * Pointer index 1 goes into the action bits, so the event reads as a second finger landing
     * while the first is still held.
     */
    private static final int SECOND_DOWN = ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT;
    private Activity activity;
    private TouchControlModel controls;

    private void start(String state) throws Exception {
        System.setProperty("game.state", state);
        // Clearing the input keeps a value left by an earlier test from satisfying assertInput.
        System.clearProperty("game.input");
        activity = LaunchGame.open();
        controls = ((MainActivity) activity).controls;
    }

    private void state(String state) {
        System.setProperty("game.state", state);
        LaunchGame.frame();
    }

    private void assertInput(String expected) {
        // Using the actual input as the message shows it on failure; a prefix match lets a test
        // check only the buttons.
        assertTrue(System.getProperty("game.input"), System.getProperty("game.input").startsWith(expected));
    }

    private void tap(int button) {
        // Down and up at the same center release on the button, so up answers it.
        touch(activity, ACTION_DOWN, controls.cx[button], controls.cy[button]);
        touch(activity, ACTION_UP, controls.cx[button], controls.cy[button]);
    }

    @Test
    public void startsFullScreenWithTheGameAndItsControls() throws Exception {
        start("0");
        assertTrue(activity instanceof GameActivity);
        assertEquals("Recomp", activity.getTitle().toString());
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertNotEquals(0, activity.getApplicationInfo().icon);
        // With no touch yet the buttons, stick and look all read zero.
        assertInput("buttons=0x0000 stick=0.00,0.00 look=0.0,0.0");
        assertTrue(controls.width > 0 && controls.visible[BACK]);
    }

    @Test
    public void aSwitchOfViewKeepsHeldFingersAndASwitchOfCharacterDropsThem() throws Exception {
        start("0x0241");
        float fryB = controls.radius[B];
        // The held finger on AIM still reports 0x0400 after the state moves to 0x10241, and drops
        // to 0x0000 after 0x0244, which also hides A and enlarges B.
        touch(activity, ACTION_DOWN, controls.cx[AIM], controls.cy[AIM]);
        state("0x10241");
        assertInput("buttons=0x0400");
        state("0x0244");
        assertInput("buttons=0x0000");
        assertFalse(controls.visible[A]);
        assertTrue(controls.radius[B] > fryB);
    }

    @Test
    public void aHeldButtonHandsItsBitsWithTheStickUntilItSlidesOff() throws Exception {
        start("0x0242");
        float x = controls.cx[SPECIAL], y = controls.cy[SPECIAL];
        touch(activity, ACTION_DOWN, x, y);
        // The first finger holds SPECIAL while the second lands on the ring's right edge, giving
        // 0x5000 with the stick at 1,0.
        touch(activity, SECOND_DOWN, x, y, controls.moveX + controls.moveRadius, controls.moveY);
        assertInput("buttons=0x5000 stick=1.00,0.00");
        // Moving the first finger three hit radii below SPECIAL releases its bits, and the second
        // finger, back at the ring's center, returns the stick to zero.
        touch(activity, ACTION_MOVE, x, y + 3 * controls.hitRadius(SPECIAL), controls.moveX, controls.moveY);
        assertInput("buttons=0x0000 stick=0.00,0.00");
        // Cancel clears both fingers, so the next down is a fresh pointer on PAUSE alone, giving
        // 0x0010.
        touch(activity, ACTION_CANCEL, x, y);
        touch(activity, ACTION_DOWN, controls.cx[PAUSE], controls.cy[PAUSE]);
        assertInput("buttons=0x0010");
    }

    @Test
    public void oneFingerSteersUpPositiveAndAtMostOne() throws Exception {
        start("0x0241");
        float x = controls.moveX, y = controls.moveY;
        // The finger lands 1.2 ring radii above the center, and the stick still reads exactly 1.00
        // up, and a second finger on the ring's right edge leaves the stick at 0,1.
        touch(activity, ACTION_DOWN, x, y - 1.2f * controls.moveRadius);
        touch(activity, SECOND_DOWN, x, y - 1.2f * controls.moveRadius, x + controls.moveRadius, y);
        assertInput("buttons=0x0000 stick=0.00,1.00");
    }

    @Test
    public void draggingInTheLookPanelTurnsTheCameraOnce() throws Exception {
        start("0x0241");
        // The middle of the screen is in the look panel, away from every button and the stick.
        float x = controls.width / 2, y = controls.height / 2;
        touch(activity, ACTION_DOWN, x, y);
        touch(activity, ACTION_MOVE, x + 30, y - 10);
        LaunchGame.frame();
        // A drag of +30, -10 px reaches the game as look 30.0,-10.0 unscaled.
        assertInput("buttons=0x0000 stick=0.00,0.00 look=30.0,-10.0");
    }

    @Test
    public void releasingOnSettingsHidesAndShowsTheTouchControls() throws Exception {
        start("0x0241");
        // Tapping settings hides A but leaves PAUSE visible; a second tap shows A again.
        tap(SETTINGS);
        assertFalse(controls.visible[A]);
        assertTrue(controls.visible[PAUSE]);
        tap(SETTINGS);
        assertTrue(controls.visible[A]);
    }

    @Test
    public void theControlsFitTheInsetsAndTheSize() throws Exception {
        start("0x0241");
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // With a 200 px right cutout, A's center sits at 0.912 of the remaining width, within 1
        // px.
        view.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.displayCutout(), Insets.of(0, 0, 200, 0)).build());
        assertEquals(.912f * (view.getWidth() - 200), controls.cx[A], 1);
        // A new size reaches onSizeChanged, which lays the controls out again for 500 px.
        view.layout(0, 0, 500, 300);
        assertEquals(500, controls.width, 0);
    }
}
