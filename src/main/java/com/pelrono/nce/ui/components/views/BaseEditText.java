/*
 * EditText that applies a typeface from its layout attributes when it is built: the fontStyleIndex
 * value from the shared BaseTextView styleable selects one of fourteen font asset paths, and
 * TypeFaceProvider loads or returns the cached Typeface. Nothing is done in the layout editor
 * preview.
 */
package com.pelrono.nce.ui.components.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pelrono.nce.R;

public class BaseEditText extends EditText
{

	private Context mContext;

	/**
	 * Typeface selection happens here only; changing the attribute later has no effect on an
	 * existing instance.
	 */
	public BaseEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		// The design preview reports edit mode, so the font lookup is skipped there.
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
				// -1 is the default when the attribute is absent and selects nothing. Indices run
				// thin, light, regular, medium, semibold, bold, black, each upright then italic,
				// so 0 is thin and 13 is black italic.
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
				// Recycling before the rethrow is needed because the final recycle below is
				// skipped when the Throwable propagates.
				a.recycle();
				throw e;
			}
		}
		// An Exception from the font lookup is caught and ignored, leaving the default typeface,
		// and control still reaches this recycle.
		a.recycle();
	}

}
