/*
 * Plots the last 80 samples of a statistic as a filled shape, in coordinates from 0 to 1 that
 * onDraw scales to the view's size. pushValue shifts the buffer left, appends the new sample and
 * recomputes the maximum, which plotGraph uses to scale heights. Slots holding -1 are empty and
 * break the outline. reset refills the buffer with -1 and setColor recolors the fill, and each is
 * followed by invalidate so the view redraws.
 */
package com.pelrono.nce.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.util.Arrays;

public class StatGraph extends View {

  protected static final int SPIKE_COUNT = 80;

  private final static float GRAPH_LEFT = 0f;
  /**
   * Dividing by SPIKE_COUNT-1 puts the first sample at x 0 and the last at x 1, about 0.0127
   * apart.
   */
  private final static float SPIKE_SPAN_WIDTH = 1f / (SPIKE_COUNT-1);
  private final static float GRAPH_TOP = 0f;
  private final static float GRAPH_BOTTOM = 1f;
  private final static float SPIKE_SPAN_HEIGHT = 1.0f;

  private Paint graphPaint;
  public enum InfoPanel{
	  LEFT,RIGHT,FULL
  }
  
  private Bitmap background;

  private Path graph;

  /**
   * The oldest sample is at index 0 and the newest at the last index; -1 marks a slot not yet
   * filled.
   */
  protected float[] graphData;
  protected float graphMaxVal;
  protected int iterationsCounter;
  protected boolean isLoss = false;

  private Paint dbgPaint = new Paint();

  private Context context = null;

  public StatGraph(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    init();
  }

  public StatGraph(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    init();
  }

  protected void init() {
    DisplayMetrics metrics = new DisplayMetrics();
    WindowManager wm = (WindowManager) context
        .getSystemService(Context.WINDOW_SERVICE);
    wm.getDefaultDisplay().getMetrics(metrics);

    graphData = new float[SPIKE_COUNT];
    graph = new Path();

    Arrays.fill(graphData, -1f);
    graphMaxVal = 0;
    iterationsCounter = 0;

    BitmapFactory.Options opt;
    opt = new BitmapFactory.Options();
    opt.inScaled = false;

    initDrawingTools();
  }

  private void initDrawingTools() {
    graphPaint = new Paint();
    graphPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    graphPaint.setColor(Color.rgb(248, 218, 47));
  }

  @Override
	protected void onDraw(Canvas canvas) {
	  	canvas.save(Canvas.MATRIX_SAVE_FLAG);
	  	canvas.scale(getWidth(), getHeight());
		// In a layout preview, a red rectangle is drawn instead of the graph.
		if (isInEditMode()) {
			dbgPaint.setColor(Color.rgb(255, 0, 0));
			canvas.drawRect(0, 0, getWidth(), getHeight(), dbgPaint);
		} else {
			drawGraph(canvas);
			canvas.restore();
		}
	}


  private void drawGraph(Canvas canvas) {
    plotGraph(graphData, GRAPH_LEFT, 1f, graph,
        graphMaxVal, false);

    canvas.drawPath(graph, graphPaint);
  }

  /**
   * Nonzero samples rise to 1 - value/yScaler: with a maximum of 40, a 10 sits a quarter of the
   * way up. Zero samples add no point unless isBottom is set, so the outline runs straight past
   * them; drawGraph always passes false.
   */
  private void plotGraph(float[] data, float leftCornerX, float rightCornerX,
      Path path, float yScaler, boolean isBottom) {

    float x = 0;

    path.reset();

    path.moveTo(leftCornerX, GRAPH_BOTTOM);

    for (int i = 0; i < SPIKE_COUNT; i++) {
      x = leftCornerX + SPIKE_SPAN_WIDTH * i;

      // skip unused upper part of graph
      if (data[i] == -1f) {
        path.moveTo(x, GRAPH_BOTTOM);
        continue;
      }

      if (data[i] == 0f) {
        if (isBottom) {
          // zero values are drawn just above the bottom
          path.lineTo(x, GRAPH_BOTTOM - 0.05f);
        }
      }
      else {
        path.lineTo(x, (GRAPH_BOTTOM) - (data[i] / yScaler) * (SPIKE_SPAN_HEIGHT));
      }

      if (isBottom) {
        if ((i + 1) < SPIKE_COUNT && data[i + 1] == 0) {
          path.lineTo(x, GRAPH_BOTTOM);
          path.close();
        }
      }
    }

    // Closing at the bottom-right corner turns the outline into a filled area under the curve.
    path.lineTo(rightCornerX, GRAPH_BOTTOM);
    path.close();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    if (w == 0 || h == 0) {
      return;
    }
    regenerateBackground();
  }
  private void regenerateBackground() {
		if (background != null) {
			background.recycle();
		}

		background = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas backgroundCanvas = new Canvas(background);

		backgroundCanvas.scale(getWidth(), getHeight());
	}

  public void reset() {
    Arrays.fill(graphData, -1f);
    graphMaxVal = 0;
    iterationsCounter = 0;
    invalidate();
  }

  public void pushValue(float value, boolean isActual) {
    iterationsCounter++;

    // The maximum starts from the new value and is then compared with the 79 values that stay in
    // the buffer, so the sample being dropped no longer counts.
    graphMaxVal = (value == -1) ? 0 : value;

    // The byte index works only while SPIKE_COUNT stays at or below 128.
    for (byte i = 0; graphData.length - 1 > 0 && i < graphData.length - 1; i++) {
      graphData[i] = graphData[i + 1];

      if (graphData[i + 1] > graphMaxVal) {
        graphMaxVal = graphData[i + 1];
      }
    }

    // Inputs of -1 or less are stored as 0, so a pushed sample never leaves an empty gap.
    if (value > -1) {
      graphData[graphData.length - 1] = value;
    } else {
      graphData[graphData.length - 1] = 0;
    }

    invalidate();
  }

  public void setColor(int color) {
    graphPaint.setColor(color);
    invalidate();
  }
}
