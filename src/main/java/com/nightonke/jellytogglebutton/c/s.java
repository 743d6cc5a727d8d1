/*
 * Animates a two-part toggle as a `Jelly` subclass, through two paths driven by `percentage` and
 * `direction`. `changeShape` runs a staged animation: it moves and stretches two `Shape`s and two
 * `Point`s, and each stage's distances are fractions of `boundaryWidth`. `changeOffset` moves all
 * four by one eased distance, so they shift together. `getOffset` passes its first argument
 * through, so position depends only on width and not on fling or boundary height.
 */
package com.nightonke.jellytogglebutton.c;

import com.nightonke.jellytogglebutton.JellyMath;
import com.nightonke.jellytogglebutton.Point;
import com.nightonke.jellytogglebutton.Shape;
import com.nightonke.jellytogglebutton.State;
import com.nightonke.jellytogglebutton.ease.EaseCurve;

/**
 * changeShape and changeOffset position the four shapes and points from direction; only LEFT_TO_RIGHT,
 * RIGHT_TO_LEFT, LEFT and RIGHT are handled, and a null direction throws on the first equals call.
 */
public class s extends Jelly {

    /**
     * Returns `offset` and ignores `flingYPosition`, `boundaryHeight` and `boundaryOffset`; in the
     * RIGHT branch of `changeShape` each call therefore yields `boundaryWidth`.
     */
    @Override
    public float getOffset(float offset, float flingYPosition, float boundaryHeight, float boundaryOffset) {
        return offset;
    }

    // Piecewise shape animation; each stage first applies the state reached at the end of the previous stage.
    @Override
    public void changeShape(Shape whiteShape, Point whitePoint, Shape blackShape, Point blackPoint,
                    float boundaryWidth, float offset, float boundaryHeight, float boundaryOffset,
                    float percentage, State direction) {

        // The forward stages are 0–0.135, 0.135–0.339, 0.339–0.543, 0.543–0.612 and 0.612–1; a
        // `percentage` below 0 or above 1 matches none, so nothing is moved.
        if (direction.equals(State.LEFT_TO_RIGHT)) {
            if (0.0f <= percentage && percentage <= 0.135f) {
                // The factor `(percentage - 0) / 0.135` runs from 0 to 1 across the first stage;
                // with `boundaryWidth` 100 at `percentage` 0.0675 it is 0.5, so `whitePoint` moves
                // by 50 and the shapes stretch by -12.5 and +12.5.
                whitePoint.moveBy((boundaryWidth) * (percentage - 0.0f) / (0.135f));
                whiteShape.stretchBy(-(boundaryWidth / 4) * (percentage - 0.0f) / (0.135f));
                blackShape.stretchBy(+(boundaryWidth / 4) * (percentage - 0.0f) / (0.135f));
            } else if (0.135f < percentage && percentage <= 0.339f) {
                // Passing exactly 0.135 makes the inner call take the first branch with factor 1
                // (for width 100: `whitePoint` 100, stretches -25 and +25) before this stage's
                // calls run.
                changeShape(whiteShape, whitePoint, blackShape, blackPoint,
                        boundaryWidth, offset, boundaryHeight, boundaryOffset, 0.135f, direction);
                // Both shapes move by up to half the width over 0.204 of progress; `percentage`
                // 0.237 gives factor 0.5, so 25 each for width 100.
                whiteShape.moveBy((boundaryWidth / 2) * (percentage - 0.135f) / (0.339f - 0.135f));
                blackShape.moveBy((boundaryWidth / 2) * (percentage - 0.135f) / (0.339f - 0.135f));
            } else if (0.339f < percentage && percentage <= 0.543f) {
                changeShape(whiteShape, whitePoint, blackShape, blackPoint,
                        boundaryWidth, offset, boundaryHeight, boundaryOffset, 0.339f, direction);
                // 0.204 equals 0.543 - 0.339, so the factor again spans 0 to 1; in this stage
                // `blackPoint` moves with the shapes.
                whiteShape.moveBy((boundaryWidth / 2) * (percentage - 0.339f) / 0.204f);
                blackShape.moveBy((boundaryWidth / 2) * (percentage - 0.339f) / 0.204f);
                blackPoint.moveBy((boundaryWidth / 2) * (percentage - 0.339f) / 0.204f);
            } else if (0.543f < percentage && percentage <= 0.612f) {
                changeShape(whiteShape, whitePoint, blackShape, blackPoint,
                        boundaryWidth, offset, boundaryHeight, boundaryOffset, 0.543f, direction);
                // This short stage (0.069 long) moves `blackPoint` another half width and
                // stretches the shapes by up to a quarter width, with signs opposite to the first
                // stage.
                blackPoint.moveBy((boundaryWidth / 2) * (percentage - 0.543f) / (0.612f - 0.543f));
                whiteShape.stretchBy(+(boundaryWidth / 4) * (percentage - 0.543f) / (0.612f - 0.543f));
                blackShape.stretchBy(-(boundaryWidth / 4) * (percentage - 0.543f) / (0.612f - 0.543f));
            } else if (0.612f < percentage && percentage <= 1.0f) {
                changeShape(whiteShape, whitePoint, blackShape, blackPoint,
                        boundaryWidth, offset, boundaryHeight, boundaryOffset, 0.612f, direction);
                // Progress through the last stage is rescaled to 0–1 (`percentage` 0.806 gives
                // 0.5) and passed to `JellyMath.dampedWave` with fixed arguments plus
                // `boundaryWidth / 2`; only `blackPoint` moves here.
                blackPoint.moveBy(JellyMath.dampedWave((percentage - 0.612f) / (1 - 0.612f),
                        5.497787f, boundaryWidth / 2, 0.4f, 2.0f, (float)Math.PI / 2));
            }
        } else if (direction.equals(State.RIGHT_TO_LEFT)) {
            // RIGHT_TO_LEFT runs the same stages on 1 - `percentage`, so `percentage` 1 is the
            // start and 0 the end; `percentage` 0.9 gives 0.1, which is in the first stage. The
            // points swap roles: `blackPoint` leads with negative moves and `whitePoint` follows
            // later.
            float reversePercentage = 1 - percentage;
            if (0.0f <= reversePercentage && reversePercentage <= 0.135f) {
                // `blackPoint` moves left by up to the full width, while the stretch signs stay
                // the same as in the forward first stage.
                blackPoint.moveBy(-(boundaryWidth) * (reversePercentage - 0.0f) / (0.135f));
                whiteShape.stretchBy(-(boundaryWidth / 4) * (reversePercentage - 0.0f) / (0.135f));
                blackShape.stretchBy(+(boundaryWidth / 4) * (reversePercentage - 0.0f) / (0.135f));
            } else if (0.135f < reversePercentage && reversePercentage <= 0.339f) {
                // The argument 1 - 0.135 is converted back by the inner call's 1 - `percentage`,
                // landing `reversePercentage` on the first stage's upper boundary.
                changeShape(whiteShape, whitePoint, blackShape, blackPoint,
                        boundaryWidth, offset, boundaryHeight, boundaryOffset, (1 - 0.135f), direction);
                // The moves are negative, so the shapes shift left by up to half the width,
                // mirroring the forward stage.
                whiteShape.moveBy(-(boundaryWidth / 2) * (reversePercentage - 0.135f) / (0.339f - 0.135f));
                blackShape.moveBy(-(boundaryWidth / 2) * (reversePercentage - 0.135f) / (0.339f - 0.135f));
            } else if (0.339f < reversePercentage && reversePercentage <= 0.543f) {
                changeShape(whiteShape, whitePoint, blackShape, blackPoint,
                        boundaryWidth, offset, boundaryHeight, boundaryOffset, (1 - 0.339f), direction);
                whiteShape.moveBy(-(boundaryWidth / 2) * (reversePercentage - 0.339f) / 0.204f);
                blackShape.moveBy(-(boundaryWidth / 2) * (reversePercentage - 0.339f) / 0.204f);
                // Here `whitePoint`, not `blackPoint`, moves with the shapes, which mirrors the
                // forward stage.
                whitePoint.moveBy(-(boundaryWidth / 2) * (reversePercentage - 0.339f) / 0.204f);
            } else if (0.543f < reversePercentage && reversePercentage <= 0.612f) {
                changeShape(whiteShape, whitePoint, blackShape, blackPoint,
                        boundaryWidth, offset, boundaryHeight, boundaryOffset, (1 - 0.543f), direction);
                // `whitePoint` moves a further half width left; the stretch signs match the
                // forward fourth stage.
                whitePoint.moveBy(-(boundaryWidth / 2) * (reversePercentage - 0.543f) / (0.612f - 0.543f));
                whiteShape.stretchBy(+(boundaryWidth / 4) * (reversePercentage - 0.543f) / (0.612f - 0.543f));
                blackShape.stretchBy(-(boundaryWidth / 4) * (reversePercentage - 0.543f) / (0.612f - 0.543f));
            } else if (0.612f < reversePercentage && reversePercentage <= 1.0f) {
                changeShape(whiteShape, whitePoint, blackShape, blackPoint,
                        boundaryWidth, offset, boundaryHeight, boundaryOffset, (1 - 0.612f), direction);
                // The wave is negated so `whitePoint` oscillates leftward, mirroring
                // `blackPoint`'s forward wave.
                whitePoint.moveBy(-JellyMath.dampedWave((reversePercentage - 0.612f) / (1 - 0.612f),
                        5.497787f, boundaryWidth / 2, 0.4f, 2.0f, (float)Math.PI / 2));
            }
        } else if (direction.equals(State.LEFT)) {

        } else if (direction.equals(State.RIGHT)) {
            // getOffset returns its first argument, so all four are placed at boundaryWidth, the
            // same end state as RIGHT in changeOffset.
            whiteShape.moveBy(getOffset(boundaryWidth, offset, boundaryHeight, boundaryOffset));
            whitePoint.moveBy(getOffset(boundaryWidth, offset, boundaryHeight, boundaryOffset));
            blackShape.moveBy(getOffset(boundaryWidth, offset, boundaryHeight, boundaryOffset));
            blackPoint.moveBy(getOffset(boundaryWidth, offset, boundaryHeight, boundaryOffset));
        }
    }

    /**
     * Interpolated variant: percentage from 0.135 to 1 is mapped onto 0 to 1 before interpolator.ease
     * is applied; values below 0.135 give a negative input.
     */
    @Override
    public void changeOffset(Shape whiteShape, Point whitePoint, Shape blackShape, Point blackPoint,
                    float boundaryWidth, float offset, float percentage,
                    State direction, EaseCurve interpolator) {

        // The same eased distance is applied to all four, so they travel as one unit. If `ease`
        // returned its input, `percentage` 0.5675 would give (0.5675 - 0.135) / 0.865 = 0.5, or 50
        // for width 100, before `JellyMath.clamp` with `boundaryWidth`.
        if (direction.equals(State.LEFT_TO_RIGHT)) {
            float deltaWhitePointOffset = interpolator.ease((percentage - 0.135f) / 0.865f) * boundaryWidth;
            deltaWhitePointOffset = JellyMath.clamp(deltaWhitePointOffset, boundaryWidth);
            whiteShape.moveBy(deltaWhitePointOffset);
            whitePoint.moveBy(deltaWhitePointOffset);
            blackShape.moveBy(deltaWhitePointOffset);
            blackPoint.moveBy(deltaWhitePointOffset);
        } else if (direction.equals(State.RIGHT_TO_LEFT)) {
            // The mapping uses 1 - `percentage`, and each element moves by `boundaryWidth +
            // offset` minus the eased distance; for width 100, `offset` 0 and an eased distance of
            // 30, all four move by 70.
            float deltaWhitePointOffset = interpolator.ease((1 - percentage - 0.135f) / 0.865f) * boundaryWidth;
            deltaWhitePointOffset = JellyMath.clamp(deltaWhitePointOffset, boundaryWidth);
            whiteShape.moveBy(boundaryWidth + offset - deltaWhitePointOffset);
            whitePoint.moveBy(boundaryWidth + offset - deltaWhitePointOffset);
            blackShape.moveBy(boundaryWidth + offset - deltaWhitePointOffset);
            blackPoint.moveBy(boundaryWidth + offset - deltaWhitePointOffset);
        } else if (direction.equals(State.LEFT)) {
            // LEFT and RIGHT are fixed ends with no easing: a move of 0 or of the full
            // `boundaryWidth`.
            whiteShape.moveBy(0.0f);
            whitePoint.moveBy(0.0f);
            blackShape.moveBy(0.0f);
            blackPoint.moveBy(0.0f);
        } else if (direction.equals(State.RIGHT)) {
            whiteShape.moveBy(boundaryWidth);
            whitePoint.moveBy(boundaryWidth);
            blackShape.moveBy(boundaryWidth);
            blackPoint.moveBy(boundaryWidth);
        }
    }
}
