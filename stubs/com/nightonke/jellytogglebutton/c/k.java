/*
 * Stand-in for the toggle library the app was built with (not served by any registry): a jelly,
 * the rule that places the thumb's shapes and points for a given progress and direction.
 */
package com.nightonke.jellytogglebutton.c;

import com.nightonke.jellytogglebutton.a_2;
import com.nightonke.jellytogglebutton.b.af;
import com.nightonke.jellytogglebutton.b_2;
import com.nightonke.jellytogglebutton.d;

public abstract class k {

    public abstract float a(float offset, float flingYPosition, float boundaryHeight, float boundaryOffset);

    public abstract void a(a_2 whiteShape, b_2 whitePoint, a_2 blackShape, b_2 blackPoint,
                           float boundaryWidth, float offset, float boundaryHeight, float boundaryOffset,
                           float percentage, d direction);

    public abstract void a(a_2 whiteShape, b_2 whitePoint, a_2 blackShape, b_2 blackPoint,
                           float boundaryWidth, float offset, float percentage,
                           d direction, af interpolator);
}
