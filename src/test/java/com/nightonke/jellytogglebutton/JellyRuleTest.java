/*
 * Checks changeShape of s by running it on white and black shapes and points for a given step and
 * direction, then reading back offsets and stretch. step resets all four objects first, so each
 * assertion sees only that call's output. Left-to-right offsets settle at +100 and right-to-left
 * ones at -100, while the resting LEFT and RIGHT states give fixed values at step 0.5.
 */
package com.nightonke.jellytogglebutton;

import static org.junit.Assert.assertEquals;

import com.nightonke.jellytogglebutton.c.s;

import org.junit.Test;

/**
 * The jelly rule c.s that moves the toggle's thumb: offsets are counted from the side the thumb
 * leaves.
 */
public class JellyRuleTest {

    private final Shape whiteShape = new Shape();
    private final Shape blackShape = new Shape();
    private final Point whitePoint = new Point();
    private final Point blackPoint = new Point();

    private void step(float percentage, State direction) {
        whiteShape.reset();
        blackShape.reset();
        whitePoint.reset();
        blackPoint.reset();
        // Only the step and direction vary between calls; the other numbers stay fixed, so settled
        // offsets reach ±100 in every test here.
        new s().changeShape(whiteShape, whitePoint, blackShape, blackPoint, 100, 0, 40, 0, percentage, direction);
    }

    @Test
    public void leftToRightLeadsWithTheWhitePointAndSettlesOnTheRight() {
        // At step 0.135 the points have already split: the white point is at 100 while the black
        // point is still at 0.
        step(0.135f, State.LEFT_TO_RIGHT);
        assertEquals(100, whitePoint.offset, 1e-3);
        assertEquals(0, blackPoint.offset, 1e-3);
        assertEquals(-25, whiteShape.stretch, 1e-3);

        // At the end of the move both points and the white shape sit at 100, and neither shape
        // keeps any stretch.
        step(1, State.LEFT_TO_RIGHT);
        assertEquals(100, whitePoint.offset, 1e-3);
        assertEquals(100, blackPoint.offset, 1e-3);
        assertEquals(100, whiteShape.offset, 1e-3);
        assertEquals(0, whiteShape.stretch, 1e-3);
        assertEquals(0, blackShape.stretch, 1e-3);
    }

    @Test
    public void rightToLeftMirrorsItFromTheRight() {
        // Right to left runs the step from 1 down to 0, so 1 - 0.135 is the same early moment, now
        // with the black point leading to -100.
        step(1 - 0.135f, State.RIGHT_TO_LEFT);
        assertEquals(-100, blackPoint.offset, 1e-3);
        assertEquals(0, whitePoint.offset, 1e-3);

        // Step 0 ends the right-to-left move; the offsets are negative because they are counted
        // from the right side the thumb left.
        step(0, State.RIGHT_TO_LEFT);
        assertEquals(-100, whitePoint.offset, 1e-3);
        assertEquals(-100, blackPoint.offset, 1e-3);
        assertEquals(-100, blackShape.offset, 1e-3);
    }

    @Test
    public void restingSidesAndOutOfRangeSteps() {
        // Delta 0: the resting sides must give exactly 100 for RIGHT and 0 for LEFT.
        step(0.5f, State.RIGHT);
        assertEquals(100, whitePoint.offset, 0);
        assertEquals(100, blackShape.offset, 0);
        step(0.5f, State.LEFT);
        assertEquals(0, whitePoint.offset, 0);
        // A step above 1 leaves both points at 0.
        step(1.5f, State.LEFT_TO_RIGHT);
        assertEquals(0, whitePoint.offset, 0);
        assertEquals(0, blackPoint.offset, 0);
    }
}
