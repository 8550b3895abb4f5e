/*
 * Switch whose label typeface comes from its layout XML: the constructor reads fontStyleIndex from
 * the BaseTextView styleable and maps it to one of fourteen font assets, loaded through the shared
 * TypeFaceProvider cache. Preview rendering in the layout editor keeps the default font.
 */
package com.pelrono.nce.ui.components.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Switch;

import com.pelrono.nce.R;

public class BaseSwitch extends Switch
{

	private Context mContext;

	/**
	 * The attribute set is read once here; afterwards the switch behaves as a plain Switch.
	 */
	public BaseSwitch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		// In edit mode the asset fonts are not loaded, so the preview shows the standard typeface.
		if (!isInEditMode())
		{
			initFonts(attrs);
		}
	}

	private void initFonts(AttributeSet attrs)
	{
		TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.BaseTextView);
		if (a != null)
		{
			try
			{
				// Absent attribute yields -1 and no case runs. The fourteen cases step through
				// seven weights with italic on odd numbers, for example 2 is light and 3 light
				// italic.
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
				// Without this recycle a rethrown Throwable would skip the recycle after the try
				// block.
				a.recycle();
				throw e;
			}
		}
		// Runs after a normal switch or after an Exception that was caught and dropped, so a
		// failed font load leaves the switch usable with its default typeface.
		a.recycle();
	}

}
