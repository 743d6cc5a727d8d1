/*
 * Blends two packed ARGB colours channel by channel, moving each one from color1 toward color2 by
 * ratio.
 */
package com.velsaria.awestuner.utils;

public class ColorUtils
{
    public static int blendColors(int color1, int color2, float ratio)
    {
        int newColorA = (color1 >> 24) & 0xFF;
        int newColorR = (color1 >> 16) & 0xFF;
        int newColorG = (color1 >> 8) & 0xFF;
        int newColorB = color1 & 0xFF;
        int newColorA2 = (color2 >> 24) & 0xFF;
        int newColorR2 = (color2 >> 16) & 0xFF;
        int newColorG2 = (color2 >> 8) & 0xFF;
        int newColorB2 = color2 & 0xFF;

        // The cast truncates toward zero, so black to white at 0.5 gives 0 + (int) 127.5 = 127,
        // which is 0xFF7F7F7F. Channels stay within 0..255 only for ratios between 0 and 1.
        int a = newColorA + (int) ((newColorA2 - newColorA) * ratio);
        int r = newColorR + (int) ((newColorR2 - newColorR) * ratio);
        int g = newColorG + (int) ((newColorG2 - newColorG) * ratio);
        int b = newColorB + (int) ((newColorB2 - newColorB) * ratio);

        return a << 24 | r << 16 | g << 8 | b;
    }
}
