/*
 * Reads the display's pixel width, pixel height and density from a Context into static fields, so
 * building any instance overwrites the values that every instance returns.
 */
package com.draneno.classfile;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenSize {

    /**
     * These fields stay 0 until the first ScreenSize is constructed.
     */
    public static int width;
    public static int height;
    static float density;

    public ScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        density = metrics.density;
    }

    public int getScreenSizeX() {
        return width;
    }

    public int getScreenSizeY() {
        return height;
    }

    public float getdensity() {
        return density;
    }
}
