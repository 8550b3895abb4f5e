// Stands in for MPAndroidChart's Utils (2.0-era API).
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public class Utils {
    /** dp to pixels with the display density. */
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
