// Stands in for MPAndroidChart's Legend (2.0-era API); the stand-in charts draw no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
