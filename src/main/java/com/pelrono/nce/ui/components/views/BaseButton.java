/*
 * Button that, outside the layout editor, reads an integer font index from its XML attributes (the
 * BaseTextView styleable) and applies one of fourteen asset typefaces fetched from
 * TypeFaceProvider, which caches each font after its first load. The font is chosen once, during
 * construction.
 */
package com.pelrono.nce.ui.components.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelrono.nce.R;

public class BaseButton extends Button
{

	private Context mContext;

	/**
	 * Only the inflation constructor exists, so this button is meant to be declared in a layout
	 * with attributes.
	 */
	public BaseButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		// isInEditMode is true in the layout editor preview; asset fonts are skipped there and the
		// default typeface is drawn.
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
				// A missing fontStyleIndex gives -1, which matches no case and leaves the
				// inherited typeface. Within each weight the even index is upright and the odd one
				// italic, so 5 picks regular italic and 10 picks bold.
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
		// Reached after success or a swallowed Exception; any other Throwable recycles in its
		// handler and rethrows, so the array is recycled once either way.
		a.recycle();
	}
}
