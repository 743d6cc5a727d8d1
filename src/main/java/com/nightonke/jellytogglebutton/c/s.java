package com.nightonke.jellytogglebutton.c;

import com.nightonke.jellytogglebutton.a_2;
import com.nightonke.jellytogglebutton.b.af;
import com.nightonke.jellytogglebutton.b_2;
import com.nightonke.jellytogglebutton.d;
import com.nightonke.jellytogglebutton.e;

/**
 * Both a overloads position the four shapes and points from direction; only LEFT_TO_RIGHT,
 * RIGHT_TO_LEFT, LEFT and RIGHT are handled, and a null direction throws on the first equals call.
 */
public class s extends k {

    /**
     * Returns its first argument unchanged and ignores the rest, so the RIGHT branch below
     * receives boundaryWidth.
     */
    @Override
    public float a(float offset, float flingYPosition, float boundaryHeight, float boundaryOffset) {
        return offset;
    }

    // Piecewise shape animation; each stage first applies the state reached at the end of the previous stage.
    @Override
    public void a(a_2 whiteShape, b_2 whitePoint, a_2 blackShape, b_2 blackPoint,
                    float boundaryWidth, float offset, float boundaryHeight, float boundaryOffset,
                    float percentage, d direction) {

        if (direction.equals(d.LEFT_TO_RIGHT)) {
            // Stage bounds are 0.135, 0.339, 0.543, 0.612 and 1.0; a percentage outside 0 to 1
            // matches no branch and leaves every shape and point untouched.
            if (0.0f <= percentage && percentage <= 0.135f) {
                whitePoint.c((boundaryWidth) * (percentage - 0.0f) / (0.135f));
                whiteShape.c(-(boundaryWidth / 4) * (percentage - 0.0f) / (0.135f));
                blackShape.c(+(boundaryWidth / 4) * (percentage - 0.0f) / (0.135f));
            } else if (0.135f < percentage && percentage <= 0.339f) {
                // Recursing with the stage's lower bound rebuilds what earlier stages set, one
                // level per stage, so 0.7 walks down through 0.612, 0.543, 0.339 and 0.135. At 0.2
                // this stage adds (0.2 - 0.135) / 0.204 ≈ 0.32 of boundaryWidth / 2.
                a(whiteShape, whitePoint, blackShape, blackPoint,
                        boundaryWidth, offset, boundaryHeight, boundaryOffset, 0.135f, direction);
                whiteShape.b((boundaryWidth / 2) * (percentage - 0.135f) / (0.339f - 0.135f));
                blackShape.b((boundaryWidth / 2) * (percentage - 0.135f) / (0.339f - 0.135f));
            } else if (0.339f < percentage && percentage <= 0.543f) {
                a(whiteShape, whitePoint, blackShape, blackPoint,
                        boundaryWidth, offset, boundaryHeight, boundaryOffset, 0.339f, direction);
                // 0.204 is this stage's width, 0.543 - 0.339, the same as the previous stage's.
                whiteShape.b((boundaryWidth / 2) * (percentage - 0.339f) / 0.204f);
                blackShape.b((boundaryWidth / 2) * (percentage - 0.339f) / 0.204f);
                blackPoint.c((boundaryWidth / 2) * (percentage - 0.339f) / 0.204f);
            } else if (0.543f < percentage && percentage <= 0.612f) {
                a(whiteShape, whitePoint, blackShape, blackPoint,
                        boundaryWidth, offset, boundaryHeight, boundaryOffset, 0.543f, direction);
                blackPoint.c((boundaryWidth / 2) * (percentage - 0.543f) / (0.612f - 0.543f));
                whiteShape.c(+(boundaryWidth / 4) * (percentage - 0.543f) / (0.612f - 0.543f));
                blackShape.c(-(boundaryWidth / 4) * (percentage - 0.543f) / (0.612f - 0.543f));
            } else if (0.612f < percentage && percentage <= 1.0f) {
                a(whiteShape, whitePoint, blackShape, blackPoint,
                        boundaryWidth, offset, boundaryHeight, boundaryOffset, 0.612f, direction);
                // Local progress runs from 0 to 1 as percentage goes from 0.612 to 1.0.
                blackPoint.c(e.a((percentage - 0.612f) / (1 - 0.612f),
                        5.497787f, boundaryWidth / 2, 0.4f, 2.0f, (float)Math.PI / 2));
            }
        } else if (direction.equals(d.RIGHT_TO_LEFT)) {
            // Stages run on 1 - percentage, so this direction plays the same stages as percentage
            // falls from 1 to 0, with signs mirrored and the roles of whitePoint and blackPoint
            // swapped.
            float reversePercentage = 1 - percentage;
            if (0.0f <= reversePercentage && reversePercentage <= 0.135f) {
                blackPoint.c(-(boundaryWidth) * (reversePercentage - 0.0f) / (0.135f));
                whiteShape.c(-(boundaryWidth / 4) * (reversePercentage - 0.0f) / (0.135f));
                blackShape.c(+(boundaryWidth / 4) * (reversePercentage - 0.0f) / (0.135f));
            } else if (0.135f < reversePercentage && reversePercentage <= 0.339f) {
                // Passing 1 - bound makes the recursive call's own reversePercentage come back to
                // the bound.
                a(whiteShape, whitePoint, blackShape, blackPoint,
                        boundaryWidth, offset, boundaryHeight, boundaryOffset, (1 - 0.135f), direction);
                whiteShape.b(-(boundaryWidth / 2) * (reversePercentage - 0.135f) / (0.339f - 0.135f));
                blackShape.b(-(boundaryWidth / 2) * (reversePercentage - 0.135f) / (0.339f - 0.135f));
            } else if (0.339f < reversePercentage && reversePercentage <= 0.543f) {
                a(whiteShape, whitePoint, blackShape, blackPoint,
                        boundaryWidth, offset, boundaryHeight, boundaryOffset, (1 - 0.339f), direction);
                whiteShape.b(-(boundaryWidth / 2) * (reversePercentage - 0.339f) / 0.204f);
                blackShape.b(-(boundaryWidth / 2) * (reversePercentage - 0.339f) / 0.204f);
                whitePoint.c(-(boundaryWidth / 2) * (reversePercentage - 0.339f) / 0.204f);
            } else if (0.543f < reversePercentage && reversePercentage <= 0.612f) {
                a(whiteShape, whitePoint, blackShape, blackPoint,
                        boundaryWidth, offset, boundaryHeight, boundaryOffset, (1 - 0.543f), direction);
                whitePoint.c(-(boundaryWidth / 2) * (reversePercentage - 0.543f) / (0.612f - 0.543f));
                whiteShape.c(+(boundaryWidth / 4) * (reversePercentage - 0.543f) / (0.612f - 0.543f));
                blackShape.c(-(boundaryWidth / 4) * (reversePercentage - 0.543f) / (0.612f - 0.543f));
            } else if (0.612f < reversePercentage && reversePercentage <= 1.0f) {
                a(whiteShape, whitePoint, blackShape, blackPoint,
                        boundaryWidth, offset, boundaryHeight, boundaryOffset, (1 - 0.612f), direction);
                whitePoint.c(-e.a((reversePercentage - 0.612f) / (1 - 0.612f),
                        5.497787f, boundaryWidth / 2, 0.4f, 2.0f, (float)Math.PI / 2));
            }
        } else if (direction.equals(d.LEFT)) {

        } else if (direction.equals(d.RIGHT)) {
            // a returns its first argument, so all four are placed at boundaryWidth, the same end
            // state as RIGHT in the other overload.
            whiteShape.b(a(boundaryWidth, offset, boundaryHeight, boundaryOffset));
            whitePoint.c(a(boundaryWidth, offset, boundaryHeight, boundaryOffset));
            blackShape.b(a(boundaryWidth, offset, boundaryHeight, boundaryOffset));
            blackPoint.c(a(boundaryWidth, offset, boundaryHeight, boundaryOffset));
        }
    }

    /**
     * Interpolated variant: percentage from 0.135 to 1 is mapped onto 0 to 1 before interpolator.a
     * is applied; values below 0.135 give a negative input.
     */
    @Override
    public void a(a_2 whiteShape, b_2 whitePoint, a_2 blackShape, b_2 blackPoint,
                    float boundaryWidth, float offset, float percentage,
                    d direction, af interpolator) {

        if (direction.equals(d.LEFT_TO_RIGHT)) {
            // 0.865 is 1 - 0.135. Percentage 0.5 gives (0.5 - 0.135) / 0.865 ≈ 0.42 as the
            // interpolator input, then scaled by boundaryWidth.
            float deltaWhitePointOffset = interpolator.a((percentage - 0.135f) / 0.865f) * boundaryWidth;
            deltaWhitePointOffset = e.a(deltaWhitePointOffset, boundaryWidth);
            whiteShape.b(deltaWhitePointOffset);
            whitePoint.c(deltaWhitePointOffset);
            blackShape.b(deltaWhitePointOffset);
            blackPoint.c(deltaWhitePointOffset);
        } else if (direction.equals(d.RIGHT_TO_LEFT)) {
            // Same mapping on 1 - percentage; positions are measured back from boundaryWidth +
            // offset, so an interpolated 0 places everything at boundaryWidth + offset.
            float deltaWhitePointOffset = interpolator.a((1 - percentage - 0.135f) / 0.865f) * boundaryWidth;
            deltaWhitePointOffset = e.a(deltaWhitePointOffset, boundaryWidth);
            whiteShape.b(boundaryWidth + offset - deltaWhitePointOffset);
            whitePoint.c(boundaryWidth + offset - deltaWhitePointOffset);
            blackShape.b(boundaryWidth + offset - deltaWhitePointOffset);
            blackPoint.c(boundaryWidth + offset - deltaWhitePointOffset);
        } else if (direction.equals(d.LEFT)) {
            // LEFT and RIGHT pin everything to the two ends, 0 and boundaryWidth.
            whiteShape.b(0.0f);
            whitePoint.c(0.0f);
            blackShape.b(0.0f);
            blackPoint.c(0.0f);
        } else if (direction.equals(d.RIGHT)) {
            whiteShape.b(boundaryWidth);
            whitePoint.c(boundaryWidth);
            blackShape.b(boundaryWidth);
            blackPoint.c(boundaryWidth);
        }
    }
}
