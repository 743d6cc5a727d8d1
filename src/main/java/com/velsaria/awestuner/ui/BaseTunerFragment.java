package com.velsaria.awestuner.ui;

import android.support.v4.app.Fragment;

/**
 * The base fragment for all tuners. Abstract implementation.
 */
public abstract class BaseTunerFragment extends Fragment {

    /**
     * This is a callback method used to interact with slide event.
     * @param page         index of the current page
     * @param offset       slide offset, from 0 to 1
     * @param offsetPixels slide offset in pixels.
     */
    public abstract void onSheetSlide(int page, float offset, int offsetPixels);
}
