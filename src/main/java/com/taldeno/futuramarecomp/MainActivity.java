/*
 * Loads the game's native library, then on each frame reads the game's state into the touch model
 * and sends the model's buttons, stick and look drag back to the game. A full-screen view passes
 * every finger to the model and draws the visible buttons, plus the stick ring and knob while the
 * touch controls are shown. Layout depends on the view size, the density and the cutout and
 * system-bar insets, so it runs again whenever the size or the insets change, and when a new state
 * switches character or gameplay. The frame loop runs from onResume to onPause.
 */
package com.taldeno.futuramarecomp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;

/** Loads the game, draws its touch controls over it and hands it their pad every frame. */
public class MainActivity extends Activity implements Choreographer.FrameCallback {
    static {
        // The native methods below can only be called once this library is loaded, and the static
        // initializer runs before any of them can be reached.
        System.loadLibrary("game");
    }

    static native long nativeState();
    /**
     * lookX and lookY are the drag distance gathered since the last frame, not a position.
     */
    static native void nativeInput(int buttons, float lx, float ly, float lookX, float lookY);

    /**
     * Package-private so tests can read the layout and pad straight from the running activity.
     */
    final TouchControlModel controls = new TouchControlModel();
    private ControlsView view;
    /**
     * Stays at zero until the first insets dispatch, so an earlier layout uses no margins.
     */
    private Insets insets = Insets.NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new ControlsView(this);
        view.setOnApplyWindowInsetsListener((v, windowInsets) -> {
            // The union of cutout and system-bar insets keeps buttons clear of both.
            insets = windowInsets.getInsets(WindowInsets.Type.displayCutout() | WindowInsets.Type.systemBars());
            layoutControls();
            return windowInsets;
        });
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    protected void onPause() {
        // doFrame posts itself again, so the loop only stops if the callback is removed here.
        Choreographer.getInstance().removeFrameCallback(this);
        super.onPause();
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // The values before setState are kept so that a change made by it can be detected.
        int character = controls.character;
        boolean gameplay = controls.gameplay;
        if (controls.setState(nativeState())) {
            // Only a character or gameplay switch takes a new layout.
            if (character != controls.character || gameplay != controls.gameplay) layoutControls();
            view.invalidate();
        }
        nativeInput(controls.buttons, controls.lx, controls.ly, controls.lookDx, controls.lookDy);
        // Zeroing after the send means each drag distance reaches the game once, however many
        // frames follow.
        controls.lookDx = controls.lookDy = 0;
        // Frame callbacks fire once per post, so each frame must post the next.
        Choreographer.getInstance().postFrameCallback(this);
    }

    private void layoutControls() {
        // Before the first layout the view size is 0; onSizeChanged runs this again with the real
        // size.
        controls.layout(view.getWidth(), view.getHeight(), getResources().getDisplayMetrics().density,
                insets.left, insets.top, insets.right, insets.bottom);
        view.invalidate();
    }

    private final class ControlsView extends View {
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

        ControlsView(Context context) {
            super(context);
            ring.setStyle(Paint.Style.STROKE);
            // A 4 dp ring: at a density of 1.5 this is 6 px.
            ring.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
            ring.setColor(0x80FFFFFF);
        }

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            layoutControls();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The action index only matters for down and up; a move carries every pointer and is
            // handled by the loop below.
            int index = event.getActionIndex(), id = event.getPointerId(index);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    controls.down(id, event.getX(index), event.getY(index));
                    break;
                case MotionEvent.ACTION_MOVE:
                    // One move event batches all fingers, so each pointer is passed on, not just
                    // the one at the action index.
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        controls.move(event.getPointerId(i), event.getX(i), event.getY(i));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // up answers a button only when the finger is released on it, so sliding off
                    // settings toggles nothing.
                    if (controls.up(id, event.getX(index), event.getY(index)) == TouchControlModel.SETTINGS) {
                        controls.setTouchVisible(!controls.touchVisible);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture drops every finger at once.
                    controls.clear();
                    break;
            }
            invalidate();
            // Returning true keeps the later move and up events of the gesture coming to this
            // view.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int i = 0; i < TouchControlModel.COUNT; i++) {
                if (!controls.visible[i]) continue;
                // A pressed button is drawn at alpha 0xC0, an idle one at 0x50.
                fill.setColor(controls.isPressed(i) ? 0xC0FFFFFF : 0x50FFFFFF);
                canvas.drawCircle(controls.cx[i], controls.cy[i], controls.radius[i], fill);
            }
            if (!controls.touchVisible) return;
            canvas.drawCircle(controls.moveX, controls.moveY, controls.moveRadius, ring);
            fill.setColor(0x80FFFFFF);
            // lx and ly range over -1 to 1; y is subtracted because screen y grows downward while
            // up is positive, so ly = 1 puts the knob at moveY - moveRadius, sized at 0.4 of the
            // ring.
            canvas.drawCircle(controls.moveX + controls.lx * controls.moveRadius,
                    controls.moveY - controls.ly * controls.moveRadius, controls.moveRadius * .4f, fill);
        }
    }
}
