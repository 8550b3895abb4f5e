// Stands in for MPAndroidChart's LimitLine (2.0-era API): a holder, not drawn by the stand-in charts.
package com.github.mikephil.charting.components;

public class LimitLine {
    private final float mLimit;
    private final String mLabel;
    private int mLineColor;
    private float mLineWidth;
    private int mTextColor;
    private float mTextSize;

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label;
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }
}
