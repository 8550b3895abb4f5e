// Stands in for MPAndroidChart's AnimationEasing (2.0-era API); the stand-in charts do not animate.
package com.github.mikephil.charting.animation;

public class AnimationEasing {
    public enum EasingOption {
        EaseOutBack
    }
}
