/*
 * Draws a horizontal progress bar by stretching a bitmap into a destination rectangle in unit
 * coordinates, which onDraw scales up to the view's width and height. setValue turns a value into
 * a fraction of the min..max range and slides that rectangle. increment adds to the last accepted
 * value.
 */
package com.pelrono.nce.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.pelrono.nce.R;

public class ProgressView extends View {
	private Paint progressPaint,backgroundPaint;
	private Bitmap progress,background;
	public int mMinimum,mMaximum;
	private int currentValue = 0;
	private String TAG = "ProgressView";
	private RectF desRec;
	private Rect srcRec;
	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		initDrawingTools();
		this.setBackgroundColor(this.getResources().getColor(R.color.progressViewUnfinishedColor));
		mMinimum = 0;
		mMaximum = 100;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		progress = BitmapFactory.decodeResource(getResources(), R.drawable.top_progress_c, options);
		srcRec = new Rect(0, 0, progress.getWidth(), progress.getHeight());
		// The rectangle has zero width, so none of the progress bitmap shows until setValue
		// accepts a value.
		desRec = new RectF(0,0,0,1);
	}

	private void initDrawingTools() {
		progressPaint = new Paint();
		progressPaint.setFilterBitmap(true);
		backgroundPaint = new Paint();
		backgroundPaint.setFilterBitmap(true);
	}

	private void drawBackground(Canvas canvas) {
		if (background == null) {
			Log.w("NC", "Background not created");
		} else {
			canvas.drawBitmap(background, 0, 0, backgroundPaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawBackground(canvas);

		
		float scale = getWidth();
		float scaleH = getHeight();
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(scale, scaleH);
			drawProgress(canvas);
			canvas.restore();
	}

	

	private void drawProgress(Canvas canvas) {
		canvas.drawBitmap(progress, srcRec, desRec, progressPaint);
	}
	
	

	public void setValue(int value) {
		// Only values strictly between mMinimum and mMaximum are accepted; others, including 0 and
		// 100, leave the bar and currentValue unchanged. For 50 in 0..100: val 0.5, newVal 0.525,
		// and the rectangle runs from -0.555 to 0.557 of the width.
		if(value > mMinimum && value < mMaximum){
			float newVal = 0;
			currentValue = value;
			float val = (float) value / (mMaximum - mMinimum);

			newVal = val*1.05f;
			desRec = new RectF(-1.08f + newVal,0,0.032f + newVal,1);
			this.invalidate();
		}
	}

	

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		

		// Bitmap.createBitmap rejects zero dimensions, so a collapsed view keeps its old
		// background.
		if (w == 0 || h == 0) {
			return;
		}

		regenerateBackground();
	}

	private void regenerateBackground() {
		if (background != null) {
			background.recycle();
		}

		// The new bitmap is blank; the old one is recycled first to free its memory.
		background = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas backgroundCanvas = new Canvas(background);
		float scale = getWidth();

		backgroundCanvas.scale(scale, scale);

	}
	public void increment(int increment){
		this.setValue(currentValue + increment);
	}

	public int getValue() {
		return currentValue;
	}
}
