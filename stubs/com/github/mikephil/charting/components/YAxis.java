// Stands in for MPAndroidChart's YAxis (2.0-era API); the stand-in charts draw no axes but use startAtZero.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class YAxis extends ComponentBase {
    public enum AxisDependency {
        LEFT
    }

    private boolean mStartAtZero = true;
    private final List<LimitLine> mLimitLines = new ArrayList<LimitLine>();

    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    public boolean isStartAtZeroEnabled() {
        return mStartAtZero;
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }

    public void removeAllLimitLines() {
        mLimitLines.clear();
    }

    public void addLimitLine(LimitLine line) {
        mLimitLines.add(line);
    }
}
