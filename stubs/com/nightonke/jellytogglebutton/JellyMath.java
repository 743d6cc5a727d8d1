/*
 * Stand-in for the toggle library the app was built with (not served by any registry): the maths
 * the jelly steps use.
 */
package com.nightonke.jellytogglebutton;

public final class JellyMath {

    private JellyMath() {
    }

    /**
     * A wobble that dies away: zero at progress 0 and at progress 1, swinging in between at the
     * given angular frequency, with amplitude * damping as its size and (1 - progress) to the given
     * power as its decay.
     */
    public static float dampedWave(float progress, float frequency, float amplitude, float damping, float power, float phase) {
        double decay = Math.pow(1 - progress, power);
        return (float) (amplitude * damping * decay * (Math.sin(frequency * progress + phase) - Math.sin(phase)));
    }

    /** Keeps value within 0 and max. */
    public static float clamp(float value, float max) {
        return Math.max(0, Math.min(value, max));
    }
}
