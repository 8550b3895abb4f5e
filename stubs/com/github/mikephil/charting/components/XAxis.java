// Stands in for MPAndroidChart's XAxis (2.0-era API); the stand-in charts draw no axes.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
    private boolean mDrawLabels = true;

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }
}
