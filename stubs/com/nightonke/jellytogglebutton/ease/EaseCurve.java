/*
 * Stand-in for the toggle library the app was built with (not served by any registry): an easing
 * curve that maps progress from 0 to 1.
 */
package com.nightonke.jellytogglebutton.ease;

public interface EaseCurve {
    float ease(float input);
}
