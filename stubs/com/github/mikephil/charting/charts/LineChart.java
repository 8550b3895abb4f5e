// Stands in for MPAndroidChart's LineChart (2.0-era API): draws each set as a line with optional circles.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class LineChart extends Chart<LineData> {
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The text is dropped here; the library draws it as a second line under the no-data text.
     */
    public void setNoDataTextDescription(String text) {
    }

    /** The stand-in takes no touch input and scales to the data, so these are not kept. */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setHighlightIndicatorEnabled(boolean enabled) {
    }

    public void setVisibleYRange(float range, YAxis.AxisDependency axis) {
    }

    /** The stand-in does not animate; it draws the final state. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (LineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getEntries();
            Path path = new Path();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                if (i == 0) {
                    path.moveTo(xPos(e.getXIndex()), yPos(e.getVal()));
                } else {
                    path.lineTo(xPos(e.getXIndex()), yPos(e.getVal()));
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            mPaint.setColor(set.getColor(0));
            canvas.drawPath(path, mPaint);
            float radius = Utils.convertDpToPixel(set.getCircleSize());
            for (Entry e : entries) {
                float x = xPos(e.getXIndex());
                float y = yPos(e.getVal());
                if (set.isDrawCirclesEnabled()) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, radius, mPaint);
                    mPaint.setColor(set.getCircleColorHole());
                    canvas.drawCircle(x, y, radius / 2, mPaint);
                }
                drawValue(canvas, set, e, x, y);
            }
        }
    }
}
