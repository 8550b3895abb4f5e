/*
 * Shows one network statistic as a label, units, a formatted running average and a StatGraph of
 * recent values. Each pushValue feeds the graph, but only values marked actual update the average.
 * reset clears both, and setActive recolors all texts and the graph between a yellow active color
 * and a grey inactive one.
 */
package com.pelrono.nce.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrono.nce.R;

import java.text.DecimalFormat;

public class NetworkStat extends LinearLayout {

  static final int ActiveColor = Color.rgb(248, 218, 47);
  static final int NonactiveColor = Color.rgb(226,226,226);

  protected TextView m_value;
  protected TextView m_units;
  protected TextView m_label;
  protected StatGraph m_graph;

  private int m_count;
  /**
   * The sum and count cover actual values since the last reset; interpolated values never enter
   * them.
   */
  private float m_sum;

  private DecimalFormat m_valueFormatter;

  public NetworkStat(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View containerView = inflater.inflate(R.layout.network_stat, this);
    m_value = (TextView) containerView.findViewById(R.id.stat_value);
    m_units = (TextView) containerView.findViewById(R.id.stat_units);
    m_label = (TextView) containerView.findViewById(R.id.stat_label);

    m_graph = (StatGraph)containerView.findViewById(R.id.stat_graph);

    m_valueFormatter = new DecimalFormat("0.00");
  }

  public void setLabels(int labelResId, int unitsResId) {
    m_label.setText(labelResId);
    m_units.setText(unitsResId);
  }

  public void reset() {
    m_graph.reset();
    m_value.setText("");
    m_count = 0;
    m_sum = 0;
    setActive(false);
  }

  public void setValueFormatter(DecimalFormat formatter) {
    m_valueFormatter = formatter;
  }

  public void pushValue(float val, boolean isActual) {
    if (isActual) {
      // The count is incremented before dividing, so the first actual value never divides by zero.
      // Pushing 10 and 20 as actual and 5 as interpolated shows 15.00.
      ++m_count;
      m_sum += val;

      // there is no need to recalculate the average
      // if the new value is an interpolation

      float avg = m_sum / m_count;
      m_value.setText(m_valueFormatter.format(avg));
    }
    m_graph.pushValue(val, isActual);
  }

  public void setActive(boolean active) {
    int color = active? ActiveColor : NonactiveColor;
    m_units.setTextColor(color);
    m_label.setTextColor(color);
    m_value.setTextColor(color);

    m_graph.setColor(color);
  }

  protected void _onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

  }

  /**
   * Changes the pattern of whichever formatter is current, including one passed to
   * setValueFormatter.
   */
  public void setValueFormat(String format) {
    m_valueFormatter.applyPattern(format);
  }
}
