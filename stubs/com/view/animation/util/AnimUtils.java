/*
 * Stand-in for the animation helper library the app was built with (not served by any registry).
 * Builds property animators that are given their view only when started, on top of
 * android.animation.
 */
package com.view.animation.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public final class AnimUtils {

    private AnimUtils() {
    }

    private static long millis(float seconds) {
        return (long) (seconds * 1000);
    }

    /** Runs the animators at the same time. */
    public static Animator together(Animator[] animators) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        return set;
    }

    /** Starts the animator on the view. */
    public static void start(Animator animator, View view) {
        animator.setTarget(view);
        animator.start();
    }

    /** Puts the view at x, y at once. */
    public static Animator placeAt(float x, float y) {
        return moveTo(x, y, 0);
    }

    /** Moves the view to x, y. */
    public static Animator moveTo(float x, float y, float seconds) {
        ObjectAnimator animator = new ObjectAnimator();
        animator.setValues(PropertyValuesHolder.ofFloat(View.X, x), PropertyValuesHolder.ofFloat(View.Y, y));
        animator.setDuration(millis(seconds));
        return animator;
    }

    /** Fades the view to alpha. */
    public static Animator fadeTo(float alpha, float seconds) {
        ObjectAnimator animator = new ObjectAnimator();
        animator.setValues(PropertyValuesHolder.ofFloat(View.ALPHA, alpha));
        animator.setDuration(millis(seconds));
        return animator;
    }

    /** Turns the view to the angle in degrees, as View.setRotation takes it. */
    public static Animator rotateTo(float degrees, float seconds, Easing easing) {
        ObjectAnimator animator = new ObjectAnimator();
        animator.setValues(PropertyValuesHolder.ofFloat(View.ROTATION, degrees));
        animator.setDuration(millis(seconds));
        animator.setInterpolator(easing.interpolator);
        return animator;
    }

    /** Moves the view's background colour from one colour to the other. */
    public static Animator colorAnimation(int from, int to, float seconds) {
        ObjectAnimator animator = new ObjectAnimator();
        animator.setPropertyName("backgroundColor");
        animator.setIntValues(from, to);
        animator.setEvaluator(new ArgbEvaluator());
        animator.setDuration(millis(seconds));
        return animator;
    }

    /** colorAnimation with an easing curve. */
    public static Animator easedColorAnimation(int from, int to, float seconds, Easing easing) {
        Animator animator = colorAnimation(from, to, seconds);
        animator.setInterpolator(easing.interpolator);
        return animator;
    }
}
