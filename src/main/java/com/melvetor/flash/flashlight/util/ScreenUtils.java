package com.melvetor.flash.flashlight.util;

import android.content.Context;

public class ScreenUtils {

    /**
     * Pixels to dp by the display's density: 96 px on a 3x screen are 32 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
