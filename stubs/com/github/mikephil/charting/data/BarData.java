// Stands in for MPAndroidChart's BarData (2.0-era API).
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {
}
