/*
 * Turns a packed game-state word and multitouch events into a bitmask of pressed buttons and a
 * movement stick vector. setState unpacks character, weapon, context, gameplay and first-person
 * flags and picks which of the thirteen buttons are visible. layout must run with the view size
 * before hit testing is meaningful, since it fixes every button's centre and radius inside the
 * inset viewport. down, move and up track up to ten pointers in parallel slot arrays, and each
 * call ends in recompute, which rebuilds buttons, lx and ly from every live pointer.
 */
package com.taldeno.futuramarecomp;

import java.util.Arrays;

/**
 * State-based touch controls.  Every character has a fixed layout and
 * only the visibility of the buttons changes with the current state.
 * Hit radii extend beyond the drawn button.
 */
final class TouchControlModel {
    static final int MOVE = 100;
    static final int LOOK = 101;
    static final int NONE = -1;

    // Button indices.
    static final int A = 0;
    static final int B = 1;
    static final int X = 2;
    static final int Y = 3;
    static final int SPECIAL = 4;
    static final int AIM = 5;
    static final int PREVIOUS = 6;
    static final int NEXT = 7;
    static final int VISION = 8;
    static final int PAUSE = 9;
    static final int SETTINGS = 10;
    static final int BACK = 11;
    static final int DODGE = 12;

    static final int FRY = 1, BENDER = 2, LEELA = 3, ZOIDBERG = 4;
    static final int COUNT = 13;

    int character, weapon, context, buttons;
    boolean gameplay, firstPerson, hasLooked, touchVisible = true;
    float width, height;
    private float left, top, right, bottom, minimumHit;
    float moveX, moveY, lx, ly, moveRadius, lookDx, lookDy;

    final float[] cx = new float[COUNT], cy = new float[COUNT];
    final float[] radius = new float[COUNT];
    final boolean[] visible = new boolean[COUNT];
    /**
     * One mask per button index, OR-ed into buttons while that button is held; SETTINGS has mask
     * 0, so it never sets a bit and isPressed never reports it.
     */
    final int[] masks = {
        4096, 8192, 16384, 32768,
        20480, 1024,
        256, 512, 128,
        16, 0, 32, 2048
    };

    /**
     * Parallel per-pointer slots: an id of -1 marks a free slot, and roles holds a button index,
     * MOVE, LOOK or NONE.
     */
    private final int[] ids = new int[10];
    private final int[] roles = new int[10];
    private final float[] px = new float[10];
    private final float[] py = new float[10];
    int lookPointer = -1;
    int movePointer = -1;

    TouchControlModel() {
        Arrays.fill(ids, -1);
        Arrays.fill(roles, NONE);
        updateVisibility();
    }

    /**
     * Bits 0-2 give the character, 3-5 the context, bit 6 gameplay, bits 8-15 the weapon and bit
     * 16 first person; for example 0x10243 yields LEELA, context 0, gameplay on, weapon 2 and
     * first person on.
     */
    boolean setState(long state) {
        int nextCharacter = (int)(state & 7);
        int nextWeapon = (int)((state >>> 8) & 255);
        boolean nextGameplay = (state & (1L << 6)) != 0;
        boolean characterChanged = nextCharacter != character || nextGameplay != gameplay;
        boolean layoutChanged = characterChanged
            || nextWeapon != weapon
            || context != (int)((state >>> 3) & 7)
            || firstPerson != ((state & (1L << 16)) != 0);
        // A character or gameplay change drops all held pointers so no button stays pressed across
        // layouts; the Zoidberg B placement only moves once layout runs again.
        if (characterChanged) clear();
        character = nextCharacter;
        weapon = nextWeapon;
        gameplay = nextGameplay;
        context = (int)((state >>> 3) & 7);
        firstPerson = (state & (1L << 16)) != 0;
        if (layoutChanged) {
            updateVisibility();
            recompute();
        }
        return layoutChanged;
    }

    void layout(float viewWidth, float viewHeight, float density,
                float viewportLeft, float viewportTop, float viewportRight, float viewportBottom) {
        clear();
        width = viewWidth; height = viewHeight;
        left = viewportLeft; top = viewportTop;
        // viewportRight and viewportBottom are insets, so the usable area runs from left to width
        // minus the right inset.
        right = viewWidth - viewportRight;
        bottom = viewHeight - viewportBottom;
        // Clamping to 1 keeps the fractional placement finite even when the insets leave no room.
        float safeWidth = Math.max(1f, right - left), safeHeight = Math.max(1f, bottom - top);
        minimumHit = 24f * Math.max(1f, density);
        // Positions are fractions of the usable viewport.
        place(A, .912f, .800f, .078f, safeWidth, safeHeight);
        place(B, .814f, .910f, .054f, safeWidth, safeHeight);
        place(X, .795f, .710f, .060f, safeWidth, safeHeight);
        place(Y, .900f, .590f, .061f, safeWidth, safeHeight);
        place(SPECIAL, .795f, .510f, .053f, safeWidth, safeHeight);
        place(AIM, .950f, .405f, .044f, safeWidth, safeHeight);
        place(PREVIOUS, .890f, .290f, .037f, safeWidth, safeHeight);
        place(NEXT, .960f, .290f, .037f, safeWidth, safeHeight);
        place(VISION, .960f, .170f, .037f, safeWidth, safeHeight);
        place(PAUSE, .960f, .065f, .033f, safeWidth, safeHeight);
        place(SETTINGS, .900f, .065f, .033f, safeWidth, safeHeight);
        place(BACK, .245f, .910f, .035f, safeWidth, safeHeight);
        place(DODGE, .950f, .405f, .044f, safeWidth, safeHeight);
        // A large invisible movement region, but controls keep higher priority.
        moveRadius = Math.min(safeWidth * .105f, safeHeight * .135f);
        moveX = Math.max(left + moveRadius + .025f * safeHeight, left + safeWidth * .12f);
        moveY = Math.min(bottom - moveRadius - .025f * safeHeight, top + safeHeight * .78f);
        if (character == ZOIDBERG && gameplay) {
            cx[B] = left + safeWidth * .900f;
            cy[B] = top + safeHeight * .810f;
            radius[B] = safeHeight * .078f;
        }
    }

    private void place(int index, float x, float y, float r, float safeWidth, float safeHeight) {
        // The radius is capped by width as well as height; with a 1000 by 500 area A gets min(39,
        // 70) = 39, centred at (912, 400) after clamping inside the viewport.
        radius[index] = Math.min(safeHeight * r, safeWidth * .070f);
        cx[index] = Math.max(left + radius[index], Math.min(right - radius[index], left + safeWidth * x));
        cy[index] = Math.max(top + radius[index], Math.min(bottom - radius[index], top + safeHeight * y));
    }

    private void updateVisibility() {
        Arrays.fill(visible, false);
        // PAUSE and SETTINGS are shown even when touch controls are hidden.
        visible[PAUSE] = visible[SETTINGS] = true;
        if (!touchVisible) return;
        if (!gameplay) { visible[BACK] = visible[B] = visible[A] = true; return; }
        visible[Y] = visible[B] = true;
        if (character == ZOIDBERG) return;
        visible[VISION] = visible[X] = visible[A] = true;
        if (character == FRY) {
            visible[NEXT] = visible[PREVIOUS] = true;
            visible[AIM] = weapon >= 2;
        } else if (character == BENDER || character == LEELA) {
            visible[SPECIAL] = visible[AIM] = true;
            visible[DODGE] = character == LEELA;
        }
        // DODGE shares AIM's position, so the two are never both visible.
        if (visible[DODGE]) visible[AIM] = false;
    }

    void setTouchVisible(boolean value) {
        clear();
        touchVisible = value;
        updateVisibility();
    }

    boolean cameraEnabled() { return touchVisible && gameplay && character != ZOIDBERG; }
    boolean isPressed(int index) { return (buttons & masks[index]) == masks[index] && masks[index] != 0; }
    float hitRadius(int index) { return Math.max(radius[index] * 1.20f, minimumHit); }

    /**
     * Visible buttons win first, then the movement circle at 1.4 times moveRadius, then the look
     * panel covering the right 64% below the top 13%.
     */
    int hit(float x, float y) {
        float closest = Float.MAX_VALUE;
        int best = NONE;
        for (int i = 0; i < COUNT; i++) {
            if (!visible[i]) continue;
            float r = hitRadius(i);
            // The squared distance is divided by the squared hit radius, so a touch 30 px from a
            // centre with hit radius 60 scores 0.25, and the lowest score up to 1 picks the
            // button.
            float d = ((x - cx[i]) * (x - cx[i]) + (y - cy[i]) * (y - cy[i]))
                    / (r * r);
            // The smallest distance relative to each button's hit radius wins.
            if (d <= 1f && d < closest) { closest = d; best = i; }
        }
        if (best != NONE) return best;
        if (touchVisible && moveRadius > 0 && Math.hypot(x - moveX, y - moveY) <= moveRadius * 1.40f) return MOVE;
        float panelLeft = left + (right - left) * .36f;
        float panelTop = top + (bottom - top) * .13f;
        if (cameraEnabled() && x > panelLeft && x < right && y > panelTop && y < bottom) return LOOK;
        return NONE;
    }

    int down(int id, float x, float y) {
        int existing = slot(id);
        // A repeated down for an id already tracked returns its stored role without re-hitting.
        if (existing >= 0) return roles[existing];
        int role = hit(x, y);
        // Only one pointer may drive MOVE and one LOOK; extra ones are tracked with role NONE so
        // their up is still matched.
        if ((role == MOVE && movePointer != -1) || (role == LOOK && lookPointer != -1)) role = NONE;
        for (int i = 0; i < ids.length; i++) if (ids[i] == -1) {
            ids[i] = id; roles[i] = role; px[i] = x; py[i] = y;
            if (role == MOVE) movePointer = id;
            if (role == LOOK) lookPointer = id;
            recompute();
            return role;
        }
        // With all ten slots taken the pointer is not tracked at all.
        return NONE;
    }

    void move(int id, float x, float y) {
        // Non-finite coordinates are dropped so they cannot reach lookDx, lookDy or the stick.
        if (!Float.isFinite(x) || !Float.isFinite(y)) return;
        int index = slot(id);
        if (index < 0) return;
        if (roles[index] == LOOK) {
            lookDx += x - px[index]; lookDy += y - py[index];
            // hasLooked latches once a single event moves more than 1 px in Manhattan distance;
            // clear leaves it set.
            if (Math.abs(x - px[index]) + Math.abs(y - py[index]) > 1f) hasLooked = true;
        }
        px[index] = x; py[index] = y;
        recompute();
    }

    int up(int id, float x, float y) {
        int index = slot(id);
        if (index < 0) return NONE;
        int role = roles[index];
        // The final position is fed through move first so the last look delta is counted before
        // the pointer is released.
        if (role == LOOK) { move(id, x, y); lookPointer = -1; }
        if (role == MOVE) movePointer = -1;
        // A button counts as tapped only if released within 1.4 times its hit radius; MOVE, LOOK
        // and NONE fall outside 0 to COUNT and always return NONE.
        boolean inside = role >= 0 && role < COUNT
                && Math.hypot(x - cx[role], y - cy[role]) <= hitRadius(role) * 1.40f;
        ids[index] = -1; roles[index] = NONE;
        recompute();
        return inside ? role : NONE;
    }

    void clear() {
        Arrays.fill(ids, -1);
        Arrays.fill(roles, NONE);
        movePointer = lookPointer = -1;
        buttons = 0; lx = ly = lookDx = lookDy = 0;
    }

    private int slot(int id) {
        for (int i = 0; i < ids.length; i++) if (ids[i] == id) return i;
        return -1;
    }

    /**
     * A button stays held while its finger is within 1.4 times its hit radius, so small drags off
     * the drawn circle do not release it.
     */
    private void recompute() {
        buttons = 0; lx = ly = 0;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == -1) continue;
            int role = roles[i];
            if (role == MOVE && moveRadius > 0) {
                // Screen y is flipped so a finger above the centre gives positive ly; a finger 135
                // px right of centre with radius 67.5 gives dx 2, length 2, so lx is 1.
                float dx = (px[i] - moveX) / moveRadius, dy = (moveY - py[i]) / moveRadius;
                // Dividing by at least 1 leaves vectors inside the circle unchanged and scales
                // longer ones back to unit length.
                float length = (float)Math.max(1, Math.hypot(dx, dy));
                lx = dx / length; ly = dy / length;
            } else if (role >= 0 && role < COUNT && visible[role]
                    && Math.hypot(px[i] - cx[role], py[i] - cy[role]) <= hitRadius(role) * 1.40f) {
                buttons |= masks[role];
            }
        }
        if (!gameplay) {
            // Outside gameplay the stick drives the d-pad bits.
            int d = (lx < -.45f ? 4 : 0) | (lx > .45f ? 8 : 0)
                | (ly > .45f ? 1 : 0) | (ly < -.45f ? 2 : 0);
            buttons |= d;
        }
    }
}
