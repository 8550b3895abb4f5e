// Stands in for MPAndroidChart's Chart base (2.0-era API): a View that keeps its data and settings
// and draws the data plainly, scaled to the visible x range.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Utils;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private String mDescription = "";
    private String mNoDataText = "No chart data available.";
    private boolean mDrawGridBackground = true;
    private int mGridBackgroundColor = Color.rgb(240, 240, 240);
    private float mOffsetLeft, mOffsetTop, mOffsetRight, mOffsetBottom;
    /** Width of the view in x indexes; 0 shows all x values. */
    private float mVisibleXRange;
    /** Leftmost visible x index. */
    private float mViewX;
    /** Scale of the current onDraw: width of one x index and the y range. */
    private float mSlot, mYMin, mYMax;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    /**
     * Without this call every offset stays zero here, whereas the library computes its offsets
     * from axes and legend until custom offsets are set.
     */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mOffsetLeft = left;
        mOffsetTop = top;
        mOffsetRight = right;
        mOffsetBottom = bottom;
    }

    /** The stand-in takes no touch input, so the touch settings are not kept. */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setVisibleXRange(float range) {
        mVisibleXRange = range;
    }

    public void moveViewToX(float xIndex) {
        mViewX = xIndex;
    }

    public void fitScreen() {
        mVisibleXRange = 0;
        mViewX = 0;
    }

    /** Values are read when drawing, so there is nothing to recompute. */
    public void notifyDataSetChanged() {
    }

    public float getAverage() {
        float sum = 0;
        int count = 0;
        for (DataSet<?> set : mData.getDataSets()) {
            for (Entry e : set.getEntries()) {
                sum += e.getVal();
                count++;
            }
        }
        return count == 0 ? 0 : sum / count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = mOffsetLeft, top = mOffsetTop;
        float right = getWidth() - mOffsetRight, bottom = getHeight() - mOffsetBottom;
        mPaint.setStyle(Paint.Style.FILL);
        if (mDrawGridBackground) {
            mPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(Utils.convertDpToPixel(9));
        canvas.drawText(mDescription, right - mPaint.measureText(mDescription), bottom - 4, mPaint);
        boolean empty = true;
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        if (mData != null) {
            for (DataSet<?> set : mData.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    min = Math.min(min, e.getVal());
                    max = Math.max(max, e.getVal());
                    empty = false;
                }
            }
        }
        if (empty) {
            canvas.drawText(mNoDataText, (getWidth() - mPaint.measureText(mNoDataText)) / 2, getHeight() / 2f, mPaint);
            return;
        }
        mYMin = mAxisLeft.isStartAtZeroEnabled() ? Math.min(0, min) : min;
        mYMax = max > mYMin ? max : mYMin + 1;
        float range = mVisibleXRange > 0 ? mVisibleXRange : Math.max(mData.getXValCount(), 1);
        mSlot = (right - left) / range;
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        drawData(canvas);
        canvas.restore();
    }

    /** Draws the data sets with xPos and yPos. */
    protected abstract void drawData(Canvas canvas);

    /** Center of the slot of an x index. */
    protected float xPos(int xIndex) {
        return mOffsetLeft + (xIndex - mViewX + 0.5f) * mSlot;
    }

    protected float yPos(float val) {
        float height = getHeight() - mOffsetTop - mOffsetBottom;
        return getHeight() - mOffsetBottom - (val - mYMin) / (mYMax - mYMin) * height;
    }

    protected float slotWidth() {
        return mSlot;
    }

    protected float baseline() {
        return yPos(Math.max(mYMin, Math.min(0, mYMax)));
    }

    protected void drawValue(Canvas canvas, DataSet<?> set, Entry e, float x, float y) {
        if (set.isDrawValuesEnabled()) {
            String text = String.valueOf(e.getVal());
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
            canvas.drawText(text, x - mPaint.measureText(text) / 2, y - 4, mPaint);
        }
    }
}
