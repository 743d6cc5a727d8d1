/*
 * Stand-in for the toggle library the app was built with (not served by any registry): a jelly,
 * the rule that places the thumb's shapes and points for a given progress and direction.
 */
package com.nightonke.jellytogglebutton.c;

import com.nightonke.jellytogglebutton.Point;
import com.nightonke.jellytogglebutton.Shape;
import com.nightonke.jellytogglebutton.State;
import com.nightonke.jellytogglebutton.ease.EaseCurve;

public abstract class Jelly {

    public abstract float getOffset(float offset, float flingYPosition, float boundaryHeight, float boundaryOffset);

    public abstract void changeShape(Shape whiteShape, Point whitePoint, Shape blackShape, Point blackPoint,
                                     float boundaryWidth, float offset, float boundaryHeight, float boundaryOffset,
                                     float percentage, State direction);

    public abstract void changeOffset(Shape whiteShape, Point whitePoint, Shape blackShape, Point blackPoint,
                                      float boundaryWidth, float offset, float percentage,
                                      State direction, EaseCurve interpolator);
}
