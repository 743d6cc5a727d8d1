package com.velsaria.awestuner.Widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

/**
 * A sheet over the page that grows out of the fab as a circle until it covers the page, and
 * shrinks back into it.
 */
public class MySheetLayout extends FrameLayout {

    private static final long DURATION = 300;

    /**
     * Told when the sheet has grown over the whole page.
     */
    public interface FabAnimationEndListener {
        void onFabAnimationEnd();
    }

    private FabAnimationEndListener fabAnimationEndListener;
    private View fab;

    public MySheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFabAnimationEndListener(FabAnimationEndListener listener) {
        fabAnimationEndListener = listener;
    }

    public void setFab(View fab) {
        this.fab = fab;
    }

    public void expandFab() {
        Animator reveal = reveal(true);
        reveal.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fab.setVisibility(INVISIBLE);
                if (fabAnimationEndListener != null) {
                    fabAnimationEndListener.onFabAnimationEnd();
                }
            }
        });
        setVisibility(VISIBLE);
        reveal.start();
    }

    public void contractFab() {
        Animator reveal = reveal(false);
        reveal.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(INVISIBLE);
                fab.setVisibility(VISIBLE);
            }
        });
        reveal.start();
    }

    /**
     * A circle centred on the fab, between the fab's size and one that covers the whole sheet.
     */
    private Animator reveal(boolean grow) {
        int[] sheetLocation = new int[2];
        int[] fabLocation = new int[2];
        getLocationInWindow(sheetLocation);
        fab.getLocationInWindow(fabLocation);
        int centerX = fabLocation[0] - sheetLocation[0] + fab.getWidth() / 2;
        int centerY = fabLocation[1] - sheetLocation[1] + fab.getHeight() / 2;
        float fabRadius = fab.getWidth() / 2f;
        float sheetRadius = (float) Math.hypot(Math.max(centerX, getWidth() - centerX),
                Math.max(centerY, getHeight() - centerY));
        Animator reveal = ViewAnimationUtils.createCircularReveal(this, centerX, centerY,
                grow ? fabRadius : sheetRadius, grow ? sheetRadius : fabRadius);
        reveal.setDuration(DURATION);
        return reveal;
    }
}
