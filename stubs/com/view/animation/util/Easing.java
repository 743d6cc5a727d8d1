/*
 * Stand-in for the animation helper library the app was built with (not served by any registry).
 * The easing curves the app names, each an Android TimeInterpolator.
 */
package com.view.animation.util;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

public enum Easing {
    /** Soft start and end, for colour fades. */
    COLOR_FADE(new AccelerateDecelerateInterpolator()),
    /** Swings a little past the target and settles, like a meter needle. */
    NEEDLE_SWING(new OvershootInterpolator(1.2f));

    final TimeInterpolator interpolator;

    Easing(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }
}
