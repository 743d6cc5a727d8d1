package com.velsaria.awestuner.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager; the current page's dot is opaque, the others faint.
 */
public class UltraIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int count;
    private int current;

    public UltraIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * getResources().getDisplayMetrics().density;
    }

    /**
     * Shows count dots and follows the pager's current page from now on.
     */
    public void setViewPager(ViewPager viewPager, int count) {
        this.count = count;
        current = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // each dot takes a cell of four radii
        setMeasuredDimension(resolveSize((int) (count * 4 * radius), widthMeasureSpec),
                resolveSize((int) (4 * radius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float start = (getWidth() - count * 4 * radius) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.WHITE : 0x66FFFFFF);
            canvas.drawCircle(start + (4 * i + 2) * radius, getHeight() / 2f, radius, paint);
        }
    }
}
