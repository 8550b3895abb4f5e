// Stands in for MPAndroidChart's BarChart (2.0-era API): draws one bar per entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends Chart<BarData> {
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in does not animate; it draws the final state. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    @Override
    protected void drawData(Canvas canvas) {
        float base = baseline();
        // Bars of different sets at the same x index are drawn over one another here, while the
        // library places them side by side as a group.
        for (BarDataSet set : mData.getDataSets()) {
            float half = slotWidth() * (100 - set.getBarSpacePercent()) / 200;
            List<BarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                float x = xPos(e.getXIndex());
                float y = yPos(e.getVal());
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(x - half, Math.min(y, base), x + half, Math.max(y, base), mPaint);
                drawValue(canvas, set, e, x, Math.min(y, base));
            }
        }
    }
}
