/*
 * Subclasses MainActivity without adding or overriding any behavior.
 */
package com.taldeno.futuramarecomp;

public final class GameActivity extends MainActivity {}
