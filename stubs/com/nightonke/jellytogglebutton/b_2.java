/*
 * Stand-in for the toggle library the app was built with (not served by any registry): one edge
 * point of the thumb. A jelly step moves it with c, counted from rest.
 */
package com.nightonke.jellytogglebutton;

public class b_2 {

    float offset;

    void reset() {
        offset = 0;
    }

    public void c(float delta) {
        offset += delta;
    }
}
