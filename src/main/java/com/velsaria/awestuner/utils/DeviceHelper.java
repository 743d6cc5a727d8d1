package com.velsaria.awestuner.utils;

import android.content.res.Resources;
import android.os.SystemClock;

public class DeviceHelper
{
    /**
     * Taps closer together than this, in milliseconds, count as one.
     */
    private static final long FAST_CLICK_INTERVAL = 500;

    private static long lastClickTime = -FAST_CLICK_INTERVAL;

    /**
     * Whether the device draws an on-screen navigation bar, as the framework's
     * config_showNavigationBar says.
     */
    public static boolean hasNavigationBar(Resources resources)
    {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /**
     * Whether this tap follows the last accepted one too fast. An accepted tap starts a new
     * interval; an ignored one does not.
     */
    public static boolean isFastDoubleClick()
    {
        long time = SystemClock.elapsedRealtime();
        long sinceLast = time - lastClickTime;
        if (0 <= sinceLast && sinceLast < FAST_CLICK_INTERVAL)
        {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
