// Stands in for MPAndroidChart's Easing (2.0-era API); the stand-in charts do not animate.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        EaseOutBack
    }
}
