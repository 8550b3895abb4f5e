/*
 * Every constructor stores the context and calls init. init creates an ArcView and sets its unit
 * text to "Mbps", a grey unit text color, a text size of 85, and the finished and unfinished
 * stroke colors.
 */
package com.pelrono.nce.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class SpeedometerView extends View {
	private ArcView gaugeView;
	private Context context;

	public SpeedometerView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public SpeedometerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public SpeedometerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	public void init() {
		gaugeView = new ArcView(context);
		gaugeView.setUnitText("Mbps");
		gaugeView.setUnitTextColor(Color.GRAY);
		gaugeView.setTextSize(85f);
		gaugeView.setFinishedStrokeColor(Color.rgb(155,132,191));
		gaugeView.setUnfinishedStrokeColor(Color.rgb(224,224,250));
	}

}
