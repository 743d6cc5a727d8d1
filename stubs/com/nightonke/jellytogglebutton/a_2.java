/*
 * Stand-in for the toggle library the app was built with (not served by any registry): one of the
 * thumb's shapes. A jelly step moves it with b and stretches it with c, both counted from rest.
 */
package com.nightonke.jellytogglebutton;

public class a_2 {

    float offset;
    float stretch;

    void reset() {
        offset = 0;
        stretch = 0;
    }

    public void b(float delta) {
        offset += delta;
    }

    public void c(float delta) {
        stretch += delta;
    }
}
