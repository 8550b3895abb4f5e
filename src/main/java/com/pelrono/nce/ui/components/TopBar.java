/*
 * Inflates the top_bar layout and exposes its ProgressView and caption text as public fields;
 * reset and setMaxProgress drive the bar only through ProgressView.setValue.
 */
package com.pelrono.nce.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelrono.nce.R;

public class TopBar extends FrameLayout{
	
	public ProgressView mProgressView = null;
	public TextView mTvTopBar = null;
	
	public TopBar(Context context, AttributeSet attrs){
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View containerView = inflater.inflate(R.layout.top_bar, this);
		mProgressView = (ProgressView) containerView.findViewById(R.id.progress_view);
		mTvTopBar = (TextView) containerView.findViewById(R.id.tv_topbar);
	}
	public void reset(){
		mProgressView.setValue(0);
		mTvTopBar.setText("");
	}
	/**
	 * Passes the progress view's public mMaximum, which its init sets to 100.
	 */
	public void setMaxProgress(){
		mProgressView.setValue(mProgressView.mMaximum);
	}
}
