/*
 * Tests the touch model on its own, laid out at 1000 by 500 px with density 1 and no insets. The
 * checks cover which buttons show for each state, hits that go to buttons ahead of the stick and
 * look panel, releases that only count on the button, dropped non-finite moves, a clamped stick
 * that drives the direction bits outside gameplay, and a layout that stays inside the insets.
 */
package com.taldeno.futuramarecomp;

import static com.taldeno.futuramarecomp.TouchControlModel.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The rules of the on-screen pad that the jobs rest on. */
public class TouchControlModelTest {
    private final TouchControlModel model = new TouchControlModel();
    {
        // JUnit makes a new instance for each test, so every test starts from this fresh layout.
        model.layout(1000, 500, 1, 0, 0, 0, 0);
    }

    private void shows(long state, int... buttons) {
        model.setState(state);
        boolean[] expected = new boolean[COUNT];
        // PAUSE and SETTINGS are expected in every state, so each call lists only the others.
        expected[PAUSE] = expected[SETTINGS] = true;
        for (int button : buttons) expected[button] = true;
        // The state in hex names the failing case.
        assertArrayEquals(Long.toHexString(state), expected, model.visible);
    }

    @Test
    public void eachCharacterWeaponAndMenuShowsItsButtons() {
        shows(0x01, A, B, BACK);
        shows(0x141, A, B, X, Y, VISION, PREVIOUS, NEXT);
        shows(0x241, A, B, X, Y, VISION, PREVIOUS, NEXT, AIM);
        shows(0x42, A, B, X, Y, VISION, SPECIAL, AIM);
        shows(0x43, A, B, X, Y, VISION, SPECIAL, DODGE);
        shows(0x44, B, Y);
        assertFalse(model.cameraEnabled());
    }

    @Test
    public void aButtonWinsOverTheStickAndTheLookPanel() {
        // On a 400 px square, (90, 350) lands on BACK and (80, 340) lands on the stick.
        model.layout(400, 400, 1, 0, 0, 0, 0);
        assertEquals(BACK, model.hit(90, 350));
        assertEquals(MOVE, model.hit(80, 340));
        model.setState(0x41);
        // Two hit radii left of A's center falls in the look panel.
        assertEquals(LOOK, model.hit(model.cx[A] - 2 * model.hitRadius(A), model.cy[A]));
        assertEquals(A, model.down(0, model.cx[A], model.cy[A]));
    }

    @Test
    public void upAnswersTheButtonOnlyWhenReleasedOnIt() {
        model.down(0, model.cx[B], model.cy[B]);
        // Releasing 1.5 hit radii above B answers NONE even though the press began on B.
        assertEquals(NONE, model.up(0, model.cx[B], model.cy[B] - 1.5f * model.hitRadius(B)));
        model.down(1, model.cx[B], model.cy[B]);
        assertEquals(B, model.up(1, model.cx[B], model.cy[B]));
    }

    @Test
    public void nonFiniteMovesAreDropped() {
        model.setState(0x41);
        assertEquals(LOOK, model.down(0, 500, 250));
        // A NaN x and an infinite y are both ignored, so no look distance builds up and hasLooked
        // stays false.
        model.move(0, Float.NaN, 250);
        model.move(0, 500, Float.POSITIVE_INFINITY);
        assertEquals(0, model.lookDx + model.lookDy, 0);
        assertFalse(model.hasLooked);
    }

    @Test
    public void theStickIsClampedAndDrivesTheDpadOutsideGameplay() {
        // With no state set, the stick feeds the buttons: 0.3 right and 0.6 up gives bit 1.
        model.down(0, model.moveX + .3f * model.moveRadius, model.moveY - .6f * model.moveRadius);
        assertEquals(1, model.buttons);
        // A move three radii down and left gives bits 4 and 2.
        model.move(0, model.moveX - 3 * model.moveRadius, model.moveY + 3 * model.moveRadius);
        assertEquals(4 | 2, model.buttons);
    }

    @Test
    public void theLayoutKeepsButtonsInsideTheInsets() {
        model.setState(0x243);
        // Density 2 with insets of 40, 30, 60 and 20 leaves x from 40 to 940 and y from 30 to 480.
        model.layout(1000, 500, 2, 40, 30, 60, 20);
        for (int i = 0; i < COUNT; i++) {
            assertTrue(model.cx[i] - model.radius[i] >= 40 && model.cx[i] + model.radius[i] <= 940);
            assertTrue(model.cy[i] - model.radius[i] >= 30 && model.cy[i] + model.radius[i] <= 480);
        }
        assertTrue(model.moveX - model.moveRadius >= 40 && model.moveY + model.moveRadius <= 480);
    }
}
