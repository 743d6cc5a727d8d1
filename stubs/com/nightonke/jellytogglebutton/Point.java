/*
 * Stand-in for the toggle library the app was built with (not served by any registry): one edge
 * point of the thumb. A jelly step moves it, counted from rest.
 */
package com.nightonke.jellytogglebutton;

public class Point {

    float offset;

    void reset() {
        offset = 0;
    }

    public void moveBy(float delta) {
        offset += delta;
    }
}
