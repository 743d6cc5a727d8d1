/*
 * Stand-in for the toggle library the app was built with (not served by any registry): a two-way
 * switch with a text on each side (android:textOff on the left, android:textOn on the right,
 * both first in android:textColor). A tap sends the thumb across, shaped at each frame by the
 * jelly rule com.nightonke.jellytogglebutton.c.s, and tells the listener where it is; at rest on
 * the right it is checked.
 */
package com.nightonke.jellytogglebutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.nightonke.jellytogglebutton.c.s;

public class JellyToggleButton extends View {

    /** Told of every move: the thumb's place from 0 (left) to 1 (right), and the state. */
    public interface OnStateChangeListener {
        void onStateChange(float process, State state, JellyToggleButton jellyToggleButton);
    }

    private static final int[] ATTRS = {android.R.attr.textColor, android.R.attr.textOn, android.R.attr.textOff};

    private final s jelly = new s();
    private final Shape whiteShape = new Shape();
    private final Shape blackShape = new Shape();
    private final Point whitePoint = new Point();
    private final Point blackPoint = new Point();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private final CharSequence leftText;
    private final CharSequence rightText;
    private int leftTextColor;
    private int rightTextColor;
    private State state = State.LEFT;
    private float process;
    private OnStateChangeListener listener;

    public JellyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        leftTextColor = rightTextColor = a.getColor(0, Color.WHITE);
        rightText = a.getText(1) == null ? "" : a.getText(1);
        leftText = a.getText(2) == null ? "" : a.getText(2);
        a.recycle();
        setClickable(true);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void setLeftTextColor(int color) {
        leftTextColor = color;
        invalidate();
    }

    public void setRightTextColor(int color) {
        rightTextColor = color;
        invalidate();
    }

    public boolean isChecked() {
        return state == State.RIGHT;
    }

    @Override
    public boolean performClick() {
        if (state == State.LEFT || state == State.RIGHT) {
            final State direction = state == State.LEFT ? State.LEFT_TO_RIGHT : State.RIGHT_TO_LEFT;
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(1000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    move(direction == State.LEFT_TO_RIGHT ? fraction : 1 - fraction, direction);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    move(direction == State.LEFT_TO_RIGHT ? 1 : 0, direction == State.LEFT_TO_RIGHT ? State.RIGHT : State.LEFT);
                }
            });
            move(direction == State.LEFT_TO_RIGHT ? 0 : 1, direction);
            animator.start();
        }
        return super.performClick();
    }

    private void move(float process, State state) {
        this.process = process;
        this.state = state;
        invalidate();
        if (listener != null) {
            listener.onStateChange(process, state, this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float padding = height / 10;
        float thumb = height - 2 * padding;
        float travel = getWidth() - 2 * padding - thumb;

        paint.setColor(0x33FFFFFF);
        rect.set(0, 0, getWidth(), height);
        canvas.drawRoundRect(rect, height / 2, height / 2, paint);

        whiteShape.reset();
        blackShape.reset();
        whitePoint.reset();
        blackPoint.reset();
        jelly.changeShape(whiteShape, whitePoint, blackShape, blackPoint, travel, 0, thumb, 0, process, state);
        // moving right to left, the jelly counts from the right end
        float start = padding + (state == State.RIGHT_TO_LEFT ? travel : 0);
        float left = start + Math.min(whitePoint.offset, blackPoint.offset);
        float right = start + Math.max(whitePoint.offset, blackPoint.offset) + thumb;
        paint.setColor(0xFF37474F);
        rect.set(left, padding, right, padding + thumb);
        canvas.drawRoundRect(rect, thumb / 2, thumb / 2, paint);

        paint.setTextSize(height * 0.45f);
        paint.setTextAlign(Paint.Align.CENTER);
        float baseline = height / 2 - (paint.descent() + paint.ascent()) / 2;
        paint.setColor(leftTextColor);
        canvas.drawText(leftText, 0, leftText.length(), padding + thumb / 2, baseline, paint);
        paint.setColor(rightTextColor);
        canvas.drawText(rightText, 0, rightText.length(), getWidth() - padding - thumb / 2, baseline, paint);
    }
}
