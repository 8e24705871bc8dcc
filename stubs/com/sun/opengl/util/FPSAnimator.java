/*
 * Stand-in for JOGL 1.x's com.sun.opengl.util.FPSAnimator: only the members this project calls,
 * handed on to JOGL 2's FPSAnimator.
 */
package com.sun.opengl.util;

import javax.media.opengl.GLAutoDrawable;

public class FPSAnimator {
    private final com.jogamp.opengl.util.FPSAnimator animator;

    public FPSAnimator(int fps) {
        animator = new com.jogamp.opengl.util.FPSAnimator(fps);
    }

    public void add(GLAutoDrawable drawable) {
        animator.add(drawable.getDrawable());
    }

    public void start() {
        animator.start();
    }

    /**
     * The frame rate already holds the pace, so there is nothing to hand on.
     */
    public void setRunAsFastAsPossible(boolean runFast) {
    }
}
