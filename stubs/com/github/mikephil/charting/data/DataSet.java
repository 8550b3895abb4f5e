// Stands in for MPAndroidChart's DataSet (2.0-era API): the entries of one series and how to draw them.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> mEntries;
    private final List<Integer> mColors = new ArrayList<Integer>();
    private boolean mDrawValues = true;
    private float mValueTextSize = 17f;

    public DataSet(List<T> entries, String label) {
        mEntries = entries;
        mColors.add(Color.rgb(140, 234, 255));
    }

    public List<T> getEntries() {
        return mEntries;
    }

    public int getEntryCount() {
        return mEntries.size();
    }

    /** The entry with this x index, else the one closest to it; null when the set is empty. */
    public T getEntryForXIndex(int xIndex) {
        T closest = null;
        for (T e : mEntries) {
            if (closest == null || Math.abs(e.getXIndex() - xIndex) < Math.abs(closest.getXIndex() - xIndex)) {
                closest = e;
            }
        }
        return closest;
    }

    /** Removes what getEntryForXIndex(xIndex) returns. */
    public boolean removeEntry(int xIndex) {
        T e = getEntryForXIndex(xIndex);
        return e != null && mEntries.remove(e);
    }

    @SuppressWarnings("unchecked")
    public void addEntry(Entry e) {
        mEntries.add((T) e);
    }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    public void setColors(int[] colors) {
        mColors.clear();
        for (int c : colors) {
            mColors.add(c);
        }
    }

    /** Color of the entry at this position; the colors repeat when there are fewer of them. */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    /** The stand-in draws every set against one axis. */
    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }
}
