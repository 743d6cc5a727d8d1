/*
 * Stand-in for the toggle library the app was built with (not served by any registry): one of the
 * thumb's shapes. A jelly step moves and stretches it, both counted from rest.
 */
package com.nightonke.jellytogglebutton;

public class Shape {

    float offset;
    float stretch;

    void reset() {
        offset = 0;
        stretch = 0;
    }

    public void moveBy(float delta) {
        offset += delta;
    }

    public void stretchBy(float delta) {
        stretch += delta;
    }
}
