/*
 * Wraps the destinations_list layout and exposes its list view and two buttons, which callers wire
 * up themselves. setInEditMode switches the done/edit button label and animates the delete-all
 * button in or out. The class keeps its own edit-mode and visibility flags, and the visibility
 * flag is only recorded; it does not change what is drawn.
 */
package com.pelrono.nce.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelrono.nce.R;

public class DestinationList extends LinearLayout {
	
	private ListView mList;
	private Button deleteAllBtn;
	private Button doneBtn;
	
	private boolean isInEditMode;
	private boolean isVisible;

	public DestinationList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View containerView = inflater.inflate(R.layout.destinations_list, this);
		mList = (ListView) containerView.findViewById(R.id.listview_destinations);
		doneBtn = (Button) containerView.findViewById(R.id.destination_list_done);
		deleteAllBtn = (Button) containerView.findViewById(R.id.destination_list_delete_all);
		setIsVisible(false);
		isInEditMode = false; 
	}
	
	public void setInEditMode(boolean editMode) {
		// Both animations are loaded fresh on each call. setAnimation attaches them to start on
		// the button's next draw rather than immediately.
		final Animation animSlideOut = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.slide_out_left);
		final Animation animSlideIn = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.grow_from_bottom);
		
		isInEditMode = editMode;
		if (isInEditMode) {
			deleteAllBtn.setAnimation(animSlideIn);
			doneBtn.setText(getContext().getString(R.string.done));
			animSlideIn.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					// The button becomes visible as soon as the grow animation starts, so it is
					// seen growing in.
					deleteAllBtn.setVisibility(VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {}
			});
			
		}
		else {
			doneBtn.setText(getContext().getString(R.string.edit));
			deleteAllBtn.setAnimation(animSlideOut);
			animSlideOut.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Hidden only when the slide-out finishes; INVISIBLE keeps its layout space,
					// so neighbouring views do not shift.
					deleteAllBtn.setVisibility(INVISIBLE);
				}
			});
		}
		
		
	}
	
	/**
	 * Overrides View.isInEditMode to return this list's editing state instead of the framework's
	 * layout-preview state.
	 */
	@Override
	public boolean isInEditMode() {
		return isInEditMode;
	}

	public ListView getList() {
		return mList;
	}
	
	public Button getDeleteAllButton() {
		return deleteAllBtn;
	}
	
	public Button getDoneButton() {
		return doneBtn;
	}

	public void setIsVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public boolean isVisible() {
		return isVisible;
	}
}
