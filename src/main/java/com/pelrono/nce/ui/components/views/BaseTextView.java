/*
 * TextView that sets its typeface from layout attributes like the other base widgets and adds a
 * typewriter effect. animateText posts characterAdder on a Handler, which shows one more leading
 * character of mText every mDelay ms; deAnimateText posts characterRemove, which shortens a copy
 * of the current text one character every 10 ms and then hides the view. Each start cancels both
 * pending runnables, so only one direction runs at a time, and textAnimating reads true while
 * steps are running.
 */
package com.pelrono.nce.ui.components.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pelrono.nce.R;

public class BaseTextView extends TextView {
	
	private Context mContext;

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        if (!isInEditMode()) {
            initFonts(attrs);
        }
    }

    /**
     * Milliseconds between added characters, and the wait before the first removal step; read at
     * every post, so a change applies from the next step.
     */
    private long mDelay = 150;
    private CharSequence mText;
    private CharSequence mText2;
    private int mIndex = 0;
    private int mIndex2 = 0;

    private boolean textAnimating;

    /**
     * Created with the constructing thread's Looper, so every animation step and its setText runs
     * on that thread.
     */
    private Handler mHandler = new Handler();

    private Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
        	setTextAnimating(true);
            // The prefix of length mIndex is shown before incrementing, so the first step shows
            // empty text; for "abc" the steps show "", "a", "ab", "abc", and the last leaves
            // mIndex at 4, which ends the run.
            setText(mText.subSequence(0, mIndex++));
            if (mIndex <= mText.length()) {
                mHandler.postDelayed(characterAdder, mDelay);
            } else {
            	setTextAnimating(false);
            }
        }
    };

    private Runnable characterRemove = new Runnable() {
        @Override
        public void run() {
        	setTextAnimating(true);
            // The first step redraws the full copied text; for "ab" the steps show "ab", "a", "",
            // then the view is hidden.
            setText(mText2.subSequence(0, mIndex2));
            mIndex2--;
            if (mIndex2 >= 0) {
                // The removal interval is fixed at 10 ms and is not affected by mDelay.
                mHandler.postDelayed(characterRemove, 10);
            } else {
            	setTextAnimating(false);
            	// GONE takes the view out of layout; animateText makes it visible again.
            	setVisibility(View.GONE);
            }
        }
    };

    /**
     * This will animate your text. 
     * @param text CharSequence of text to be animated.
     */
    public void animateText(CharSequence text) {
        mText = text;
        mIndex = 0;
        setVisibility(View.VISIBLE);
        setText("");
        // Cancelling both runnables stops any forward or reverse run still queued, so two runs
        // never write the same view.
        mHandler.removeCallbacks(characterAdder);
        mHandler.removeCallbacks(characterRemove);
        mHandler.postDelayed(characterAdder, mDelay);
    }

    public boolean isTextAnimating() {
		return textAnimating;
	}

	public void setTextAnimating(boolean textAnimating) {
		this.textAnimating = textAnimating;
	}

	/**
     * Used to check if the text exists or not
     * @param charSequence CharSequence of the input text
     * @return boolean return true if the given text is empty, otherwise return false.
     */
    public boolean isTextEmpty(CharSequence charSequence) {
    	// A null argument throws NullPointerException here.
    	if ( charSequence.length() > 0 ) {
    		return false;
    	} else {
    		return true;
    	}
    }
	
    
	/**
	 *  Used to control the animation speed over TextView. Higher the value slower it goes.
     * @param speed int value, delay per character in milliseconds
	 */
    public void setAnimSpeed(int speed) {
    	// Writes the same field as setCharacterDelay, taking an int instead of a long.
    	mDelay = speed;
    }
    
	/**
	 * Used to de-animate the text from animated parent TextView.
	 */
    public void deAnimateText() {
    	// copy the current text to mText2
    	mText2 = getText().toString();
    	// toString drops any styling spans, so removal steps show plain text; starting at length
    	// n, the index counts down to 0, giving n+1 steps.
    	mIndex2 = mText2.length();
    	mHandler.removeCallbacks(characterRemove);
        mHandler.removeCallbacks(characterAdder);
    	mHandler.postDelayed(characterRemove, mDelay);
    }

    /**
     * Set the delay for each character in milliseconds
     */
    public void setCharacterDelay(long millis) {
        mDelay = millis;
    }

    public interface animationListener {
    	/**
    	 * Called when an animation has ended.
    	 */
    	void onAnimationFinished();
    }
    
    private void initFonts(AttributeSet attrs)
	{
		TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.BaseTextView);
		if (a != null)
		{
			try
			{
				// Same mapping as the other base widgets: absent gives -1 and no change, 0 to 13
				// cover seven weights with italic on odd numbers.
				int type = a.getInt(R.styleable.BaseTextView_fontStyleIndex, -1);
				switch (type)
				{
				case 0:
					setTypeface(TypeFaceProvider.getTypeFace(getContext(), TypeFaceProvider.FONT_METRIC_THIN));
					break;
				case 1:
					setTypeface(TypeFaceProvider.getTypeFace(getContext(), TypeFaceProvider.FONT_METRIC_THINITALIC));
					break;
				case 2:
					setTypeface(TypeFaceProvider.getTypeFace(getContext(), TypeFaceProvider.FONT_METRIC_LIGHT));
					break;
				case 3:
					setTypeface(TypeFaceProvider.getTypeFace(getContext(), TypeFaceProvider.FONT_METRIC_LIGHTITALIC));
					break;
				case 4:
					setTypeface(TypeFaceProvider.getTypeFace(getContext(), TypeFaceProvider.FONT_METRIC_REGULAR));
					break;
				case 5:
					setTypeface(TypeFaceProvider.getTypeFace(getContext(), TypeFaceProvider.FONT_METRIC_REGULARITALIC));
					break;
				case 6:
					setTypeface(TypeFaceProvider.getTypeFace(getContext(), TypeFaceProvider.FONT_METRIC_MEDIUM));
					break;
				case 7:
					setTypeface(TypeFaceProvider.getTypeFace(getContext(), TypeFaceProvider.FONT_METRIC_MEDIUMITALIC));
					break;
				case 8:
					setTypeface(TypeFaceProvider.getTypeFace(getContext(), TypeFaceProvider.FONT_METRIC_SEMIBOLD));
					break;
				case 9:
					setTypeface(TypeFaceProvider.getTypeFace(getContext(), TypeFaceProvider.FONT_METRIC_SEMIBOLDITALIC));
					break;
				case 10:
					setTypeface(TypeFaceProvider.getTypeFace(getContext(), TypeFaceProvider.FONT_METRIC_BOLD));
					break;
				case 11:
					setTypeface(TypeFaceProvider.getTypeFace(getContext(), TypeFaceProvider.FONT_METRIC_BOLDITALIC));
					break;
				case 12:
					setTypeface(TypeFaceProvider.getTypeFace(getContext(), TypeFaceProvider.FONT_METRIC_BLACK));
					break;
				case 13:
					setTypeface(TypeFaceProvider.getTypeFace(getContext(), TypeFaceProvider.FONT_METRIC_BLACKITALIC));
					break;
				}

			} catch (Exception e)
			{

			} catch (Throwable e)
			{
				a.recycle();
				throw e;
			}
		}
		a.recycle();
	}

}
